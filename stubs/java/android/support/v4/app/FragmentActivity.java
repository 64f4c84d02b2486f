// Stand-in for the Android support library's FragmentActivity (not served here): empty, only so
// that Glide 3.7.0 links; no activity of this app is one.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
