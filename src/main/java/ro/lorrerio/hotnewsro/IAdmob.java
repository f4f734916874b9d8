package ro.lorrerio.hotnewsro;

/**
 * Implemented by the application class to supply the AdMob banner and interstitial ids.
 */
public interface IAdmob {
    public String getAdmobId();

    public String getAdmobInterstitialId();
}
