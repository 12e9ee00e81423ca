package androidx.fragment.testing;

/**
 * Test-side stand-in for the R class of fragment-testing (a test-only AAR whose resources the
 * build does not link): FragmentScenario reads its container's default theme from it. The tests
 * pass the app's theme, so the default is the app's theme too.
 */
public final class R {
    public static final class style {
        public static int FragmentScenarioEmptyFragmentActivityTheme = com.zenrefen.xbcleaner.R.style.Theme_XBCleaner;
    }
}
