// Stand-in for the API 36 class that Robolectric's ShadowWallpaperManager refers to and that
// android-all 15 lacks; without it WallpaperManager cannot load under the host.
package android.app.wallpaper;

public class WallpaperDescription {
}
