package ro.lorrerio.hotnewsro;

/**
 * Launcher splash of the Romanian edition.
 */
public class MainActivity extends BaseMainActivity {

    @Override
    public String getDatabaseName() {
        return "hotnewsro.db";
    }
}
