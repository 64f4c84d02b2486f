// Stand-in for the Android support library's Fragment (not served here): empty, only so that
// Glide 3.7.0 links.
package android.support.v4.app;

public class Fragment {
}
