/*
 * Shows the gallery's photos in a swipeable pager, with one fragment per entry of the photo-files
 * array, built from the titles and captions at the same index and a shared CaptionManager. The
 * menus offer three actions. Share copies the asset into internal storage and hands out a provider
 * URI through a chooser. Set as wallpaper checks the storage permission, saves into the public
 * Pictures folder, registers the file with MediaStore and opens an "attach data" chooser, or on
 * old devices streams the asset straight to WallpaperManager. The third toggles captions. The
 * captionsVisible flag is the shared state: it is saved in instance state, passed to new fragments
 * and pushed into live ones through the adapter's weak fragment cache on page changes and toggles.
 * The wallpaperPending flag ties the direct-set path to the receiver registered in onCreate and
 * unregistered in onDestroy.
 */
package com.mivorio.dev230101.app307810;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery29866_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Bundle key under which captionsVisible is saved in onSaveInstanceState and read back in
     * onCreate and onRestoreInstanceState.
     */
    private static final String CAPTION_STATE = "CaptionState";

    /**
     * Static, so one navigator serves every instance; isParentReachable asks it whether the
     * "material" parent can be reached from this activity.
     */
    private final static MivorioActivity.ParentNavigator parentNavigator = new MivorioActivity.ParentNavigator();

    // Broadcast receiver for wallpaper change intents
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set true just before a direct WallpaperManager.setStream call and back to false if that
     * throws; WallpaperReceiver shows the success toast only while it is true and then clears it,
     * so wallpaper changes made through the chooser or elsewhere produce no toast.
     */
    private boolean wallpaperPending = false;

    // pager support classes
    PhotoPagerAdapter pagerAdapter;
    /**
     * Assigned in onCreate; the menu, permission and page callbacks all read its current item, so
     * they rely on onCreate having run.
     */
    PhotoViewPager pager;

    int pendingIndex = -1;

    // Some options for launching this activity in detail mode
    private boolean useIntentIndex = true;
    /**
     * Computed once when the activity is constructed; when false the wallpaper menu items are
     * removed or never added and both wallpaper methods return at once.
     */
    private boolean wallpaperSupported = !DeviceSupport.isWallpaperUnsupported();
    private boolean shareSupported = true;
    /**
     * With this false the captions item is removed from the options menu, and the value is also
     * the starting caption state when there is no saved state.
     */
    private boolean captionsEnabled = false;

    // current app state (independent of what the menu says)
    private boolean captionsVisible = captionsEnabled;

    // loader handed to each photo fragment
    private CaptionManager captionManager = null;

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected int getDetailOverridesResId() {
        // Switch the unpinned detail styles to their pinned variants
        int resId = super.getDetailOverridesResId();
        // Only the two unpinned styles are mapped to their pinned counterparts, e.g.
        // DetailOverrides_UnpinnedNoImage becomes DetailOverrides_PinnedNoImage; any other id
        // passes through unchanged.
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (resId == R.style.DetailOverrides_UnpinnedNoImage) resId = R.style.DetailOverrides_PinnedNoImage;
        return resId;
    }

    @Override
    protected boolean isParentReachable() {
        return parentNavigator.isReachable(this, "material");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery29866_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Returns "" rather than null for a bad index or an empty array entry, so every caller tests
     * against "". Example: for an entry "x.jpg" it returns "Gallery29866/gallery_0/x.jpg", while
     * index -1 or one past the end returns "".
     */
    private String getPhotoAssetPath(int index) {
        // Get a complete path to the asset (index may be out of bounds)
        String[] photoFiles = getResources().getStringArray(R.array.Gallery29866_photo_files);
        // The array is read from resources on each call, the same source the pager adapter uses
        // for its count and items, so indexes from the pager line up with it.
        return (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index])) ? "Gallery29866/gallery_0/"+photoFiles[index] : "";
    }

    /**
     * Gives the receiving app a readable copy by writing the asset into the app's files directory
     * and exposing it through a FileProvider URI; returns null when sharing is off, the index is
     * invalid, or any step of the copy throws.
     */
    private Intent createShareIntent(int index) {
        // Create a share intent from the specified photo asset

        // return null if sharing is not supported or the index provided is not valid
        if (!shareSupported) return null;
        String path = getPhotoAssetPath(index);
        if ("".equals(path)) return null;

        // Save the photo as a file
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        Uri imageUri = null;
        // Keeps the extension including its dot, e.g. ".jpg" from ".../x.jpg", so the copy keeps
        // the image type; path is non-empty here because "" was rejected above.
        String ext = path.substring(path.lastIndexOf("."));
        // The name is the current time in milliseconds plus that extension, so shares made in
        // different milliseconds get distinct files.
        File captureFile = new File(getFilesDir(),System.currentTimeMillis()+ext);
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = getAssets().open(path);
            byte[] buf = new byte[1024];
            fos = new FileOutputStream(captureFile);
            // Copies in 1024-byte chunks until read reports 0 or -1.
            while(true) {
                int len = is.read(buf,0,buf.length);
                if (len<=0) break;
                fos.write(buf,0,len);
            }
            // Both streams are closed before the URI is built so the file is completely written by
            // the time another app opens it.
            fos.close();
            is.close();
            // The authority is the package name plus ".provider"; FileProvider resolves it only if
            // a provider with that authority is declared for the app.
            imageUri = FileProviderWrapper.getUriForFile(this.getApplicationContext(),this.getPackageName()+".provider",captureFile);
        } catch (Exception e) {
            // close what the failed copy left open
            try {
                if (is != null) is.close();
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
            // Any failure yields null, so callers start no activity.
            return null;
        }

        // Lets whichever app is chosen read the content URI without holding a storage permission
        // of its own.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        return shareIntent;
    }

    /**
     * Wraps the share intent in a system chooser titled with share_using; a null intent passes
     * through as null, so callers check before startActivity.
     */
    private Intent createShareChooser(int index) {
        if (!shareSupported) return null;
        Intent shareIntent = createShareIntent(index);
        if (shareIntent != null) {
            return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return null;
    }

    /**
     * From Gingerbread on, or when WallpaperCompat asks for a chooser, the "set as" chooser path
     * is used; only older devices without that request stream the asset to WallpaperManager here.
     */
    private void setWallpaper(int index) {
        if (!wallpaperSupported) return;
        // On newer devices hand the image to a chooser, otherwise set it directly
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.useChooser())
            setImageAsWallpaper(index);
        else {
            String path = getPhotoAssetPath(index);
            if (!"".equals(path)) {
                try {
                    // Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast caused by
                    // that call finds the flag on and shows the success toast.
                    wallpaperPending = true;
                    InputStream in = getResources().getAssets().open(path);
                    try {
                        WallpaperManager.getInstance(this).setStream(in);
                    } finally {
                        // The finally block closes the asset stream whether setStream succeeds or
                        // throws.
                        in.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    // Cleared on failure so a later, unrelated wallpaper change does not show a
                    // success toast.
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Saves the photo to public storage, finds or creates its MediaStore row and offers the
     * content URI to an ATTACH_DATA chooser. If no activity takes it, the WallpaperCompat fallback
     * is opened when available; otherwise the asset is streamed to WallpaperManager. Nothing
     * happens when the save or the MediaStore lookup returns null.
     */
    private void setImageAsWallpaper(int position) {
        if (!wallpaperSupported) return;
        String path = getPhotoAssetPath(position);
        if (!"".equals(path)) {
            // wallpaperSupported is known true here, so the file is saved under the "wallpaper"
            // base name.
            Uri savedUri = saveToPictures(position, wallpaperSupported);
            Uri mediaUri = savedUri != null ? getMediaStoreUri(this,new File(savedUri.getPath())) : null;
            if (mediaUri != null) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(mediaUri, "image/*");
                // Repeats the type as a "mimeType" extra in addition to the intent's own type.
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivityTitleForAnalytics();
                try {
                    startActivity(chooser);
                } catch (android.content.ActivityNotFoundException ex) {
                    // The fallback path returns without touching wallpaperPending, so no success
                    // toast follows it.
                    if (WallpaperCompat.hasFallback()) {
                        WallpaperCompat.openFallback(this);
                        return;
                    }
                    // No activity can take the image: set it directly
                    try {
                        // Same direct streaming as setWallpaper's legacy branch, including the
                        // pending flag and the failure toast.
                        if (!"".equals(path)) {
                            try {
                                wallpaperPending = true;
                                InputStream in = getResources().getAssets().open(path);
                                try {
                                    WallpaperManager.getInstance(this).setStream(in);
                                } finally {
                                    in.close();
                                }
                                getActivityTitleForAnalytics();
                            } catch (IOException e) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (NullPointerException e) {
                    }
                }
            }
        }
    }

    private static String uniqueFileUri(String folderPath, String fileName, String ext) {
        String fileNameWithExt = fileName+ext;
        File file = new File(folderPath, fileNameWithExt);
        int counter = 0;
        while (file.exists()) {
            counter++;
            fileNameWithExt = fileName+counter+ext;
            file = new File(folderPath, fileNameWithExt);
        }
        return "file://" + folderPath + File.separator + fileNameWithExt;
    }

    /**
     * Copies through buffered streams in 8192-byte chunks until read returns -1; an IOException is
     * printed and rethrown so the caller sees the failure, and the finally block closes whichever
     * streams were opened.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File outFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outFile));

            int read;
            byte[] bytes = new byte[8192];
            while((read = inputStream.read(bytes)) != -1){
                outputStream.write(bytes, 0, read);
            }
        } catch(IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    private Uri saveToPictures(int index, boolean isWallpaper) {
        String path = getPhotoAssetPath(index);
        if ("".equals(path)) return null;
        Uri imageUri = Uri.parse(path);
        if (imageUri == null) return null;
        File file = null;
        // The last segment of the asset path is the file name, e.g. "x.jpg" from
        // "Gallery29866/gallery_0/x.jpg".
        String fileName = imageUri.getLastPathSegment();
        String fileExt = fileName.substring(fileName.lastIndexOf("."));
        // Wallpaper saves keep the extension but replace the name, so "x.png" is stored as
        // "wallpaper.png", or "wallpaper1.png" if that is taken; other saves keep the asset's own
        // name.
        if (isWallpaper) {
            if (fileName != null && !"".equals(fileName)) {
                fileExt = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            } else {
                fileName = "wallpaper";
                fileExt = ".jpg";
            }
        } else {
            if (fileName == null || "".equals(fileName)) {
                fileName = "image";
                fileExt = ".jpg";
            }
        }
        File folder;
        // Froyo and later use the public Pictures directory API; older versions build the same
        // Pictures/Example Gallery path under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Example Gallery");
        else folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Example Gallery");
        if (!folder.exists()) {
            // The mkdirs result is not checked; if the folder cannot be made, opening the output
            // stream in copyAssetToFile throws and the method returns null.
            folder.mkdirs();
        }
        String folderPath = folder.getAbsolutePath();
        String uriString = folderPath != null ? uniqueFileUri(folderPath, fileName, fileExt) : null;
        Uri outUri = uriString != null? Uri.parse(uriString) : null;
        file = outUri != null? new File(outUri.getPath()) : null;
        if (file != null) {
            try {
                // AssetManager.openFd works only for assets stored uncompressed in the APK; for a
                // compressed asset it throws an IOException, which leads to a null result here.
                AssetFileDescriptor assetFileDescriptor = getResources().getAssets().openFd(path);
                copyAssetToFile(assetFileDescriptor, file);

                // Asks the media scanner to index the new file so it appears to gallery apps and
                // to the MediaStore query in getMediaStoreUri.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outUri);
                sendBroadcast(mediaScanIntent);
            } catch (IOException ex) {
                ex.printStackTrace();
                outUri = null;
            }
        }
        return outUri;
    }

    /**
     * Looks up the image's row by matching the DATA column to its absolute path and returns
     * EXTERNAL_CONTENT_URI with the _ID appended, e.g. ".../images/media/42" for id 42; with no
     * row, it inserts one holding only the path if the file exists, else returns null.
     */
    private static Uri getMediaStoreUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        // The scan requested in saveToPictures is only a broadcast, so the row may not exist yet
        // when this runs right after saving; the insert branch covers that case.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Read by the rationale dialog's listener when it requests permission; set to 2 before each
     * use, the code onRequestPermissionsResult accepts.
     */
    private int permissionRequestCode;

    /**
     * When storage permission is already held, the current page is set as wallpaper at once;
     * otherwise a permission request is made, preceded by a rationale dialog when the system asks
     * for one, and the wallpaper is set later from onRequestPermissionsResult.
     */
    private void checkStoragePermissionAndSet() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The same listener serves both dialog buttons, so only the positive
                        // button leads to a request; cancel just closes the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery29866_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }});
            }
            else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are left to the superclass.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty result array, which happens when the request is interrupted, or a denial leaves
        // the wallpaper unchanged without any message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setWallpaper(pager.getCurrentItem());
        }
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    // Broadcast receiver for wallpaper change intents
    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Fires for every wallpaper change while the activity is alive; only a change that
            // follows a direct setStream call finds the flag set.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        // Items for features that are off are removed from the inflated menu so they never show.
        if (menu != null) {
            if (!captionsEnabled) menu.removeItem(R.id.captions);
            if (!wallpaperSupported) menu.removeItem(R.id.set_as_wallpaper);
        }

        // Add the Share button directly to the action bar
        if (shareSupported) {
            // Added in code under the R.id.share id that onOptionsItemSelected switches on, and
            // shown as an always-visible action with the share icon.
            MenuItem item = menu.add(Menu.NONE,R.id.share,Menu.NONE,R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Fill in the photo context menu
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // The group id carries the action, 1 for wallpaper and 3 for share, while every item id is
        // 0; onContextItemSelected switches on the group.
        if (wallpaperSupported) // add the wallpaper menu item
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareSupported) // add the share menu item
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = pager.getCurrentItem();
        // An index of -1 leaves the item to the superclass.
        if (index == -1) return super.onContextItemSelected(item);
        switch (item.getGroupId()) {
            // the user chose to set the showing photo as their wallpaper
            case 1:
                if (wallpaperSupported) checkStoragePermissionAndSet();
                return true;

            // No item with group 2 is added here, but one would still be consumed.
            case 2: // not used
                return true;

            // the user chose to share the currently showing photo
            case 3:
                if (shareSupported) {
                    Intent shareIntent = createShareChooser(index);
                    if (shareIntent != null) startActivity(shareIntent);
                }
                return true;
        }
        // none apply so let super handle
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Make it easy to turn captions on/off
        switch (item.getItemId()) {
            case R.id.share:
                // Share the current image
                Intent chooser = createShareChooser(pager.getCurrentItem());
                // A null chooser (sharing off, bad index or failed copy) starts nothing, but the
                // item is still consumed.
                if (chooser != null) startActivity(chooser);
                return true;

            case R.id.set_as_wallpaper:
                checkStoragePermissionAndSet();
                return true;

            case R.id.captions:
                // toggle the captions state var
                captionsVisible = !captionsVisible;
                // update the showing fragment, then the other cached ones
                int current = pager.getCurrentItem();
                // The visible page is updated with toggledByUser true and the other cached pages
                // with false, so PhotoViewerFragment can treat them differently.
                refreshFragment(current, captionsVisible, true);
                // Only fragments still reachable through the weak cache are updated; pages created
                // later receive the current value from getItem.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment cached = null;
                    WeakReference<Fragment> wr = pagerAdapter.fragmentCache.get(i);
                    if (wr != null) cached = wr.get();
                    PhotoViewerFragment f = (PhotoViewerFragment) cached;
                    if (i != current && f != null) f.setCaptionVisible(captionsVisible, false);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Updates the caption state of the fragment at the given position. */
    private void refreshFragment(int position, boolean captionsVisible, boolean toggledByUser) {
        // Positions outside the adapter range are ignored, e.g. onPageScrolled on the last page
        // passes position + 1, which equals getCount.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // Goes through instantiateItem, which returns the fragment the adapter already holds
            // for the position or builds one through getItem, and records it in fragmentCache.
            PhotoViewerFragment pvf = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (pvf != null) pvf.setCaptionVisible(captionsVisible, toggledByUser);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean(CAPTION_STATE, captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Defaults to true when the key is missing, unlike the false default from
            // captionsEnabled used on a fresh start.
            captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE, true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery29866_activity_title);

        // restore settings on return from being stopped
        captionsVisible = savedInstanceState != null? savedInstanceState.getBoolean(CAPTION_STATE, true) : captionsEnabled;

        // create the loader shared with the photo fragments
        captionManager = CaptionManager.getInstance(this);

        // register a broadcast receiver for wallpaper changes
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Stays registered for the activity's whole life and is unregistered in onDestroy.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        // create an adapter for use with the viewpager
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = findViewById(R.id.pager);

        // set the gap between pages
        int gap = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        // Converts 16dp to pixels for the current display, e.g. 32px at a density of 2.0.
        pager.setPageMargin(gap);

        // The adapter is attached before any setCurrentItem call so the requested position can be
        // checked against the page count.
        pager.setAdapter(pagerAdapter);

        // Set the initial position of the view pager
        pager.setOnPageChangeListener(this);
        // The "index_position" extra picks the starting page; a missing bundle or -1 keeps page 0,
        // and false jumps there without animation.
        if (useIntentIndex) {
            Bundle bundle = getIntent().getExtras();
            int position = bundle != null? bundle.getInt("index_position", -1) :-1;
            if (position != -1) pager.setCurrentItem(position, false);
        }

        // Loads the banner into contentAdLayout; onDelayedAdLoad repeats the same call.
        AdManager.loadBanner(this, findViewById(R.id.contentAdLayout), AdSettings.AdLayoutIds.CONTENT);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, findViewById(R.id.contentAdLayout), AdSettings.AdLayoutIds.CONTENT);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {}

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe both the page being left and the one coming in, at position + 1, get the
        // current caption state, so the incoming page is right before it settles.
        refreshFragment(position,captionsVisible,false);
        refreshFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Clear the pager's cached reference before refreshing the new page
        pager.cachedBitmap = null;
        // Applies the caption state to the newly selected page without marking it as a user
        // toggle.
        refreshFragment(position, captionsVisible, false);
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    /**
     * Builds one PhotoViewerFragment per photo file. FragmentStatePagerAdapter removes fragments
     * that scroll away and can rebuild them, so the activity keeps weak references in
     * fragmentCache to reach the live ones.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps pager positions to weak references; entries stay in the map after their fragment
         * goes away, so lookups must allow a null referent.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count is the length of the photo-files array; getItem indexes the titles and
            // captions arrays with the same position, so they need at least as many entries.
            return getResources().getStringArray(R.array.Gallery29866_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            Resources resources = getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery29866_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery29866_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery29866_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Uses the same asset prefix as getPhotoAssetPath, and reads captionsVisible
                    // at creation time so a newly built page starts with the current caption
                    // state.
                    return PhotoViewerFragment.newInstance("Gallery29866/gallery_0/"+photoFiles[position], photoTitles[position], photoCaptions[position],
                            captionsVisible, captionManager);
                }
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                PhotoViewerFragment f = (PhotoViewerFragment)fragment;
                WeakReference<Fragment> wr = fragmentCache.get(position);
                // Any older reference for this position is cleared before it is replaced.
                if (wr != null) wr.clear();
                fragmentCache.put(position, new WeakReference<Fragment>(f));
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> wr = fragmentCache.get(position);
            // The map entry is kept but now refers to nothing, so the caption toggle loop gets
            // null for this position and skips it.
            if (wr != null) wr.clear();
        }
    }
}
