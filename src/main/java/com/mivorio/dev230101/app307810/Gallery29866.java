/*
 * Shows a grid of square photo thumbnails taken from the app's assets and lets the user open,
 * share or set each one as wallpaper. PhotoAdapter reads one asset file name per row and binds
 * thumbnails through CaptionManager. Its holders report taps to onItemClick, which starts the
 * detail activity, and they build a context menu whose group id picks the action and whose item id
 * carries the adapter position. A wallpaper request first passes a storage permission check. It
 * then either copies the asset into the public Pictures folder and offers it through a chooser, or
 * streams it straight to WallpaperManager. The wallpaperPending flag links those paths to
 * WallpaperReceiver, which shows a success toast when the system reports a wallpaper change.
 */
package com.mivorio.dev230101.app307810;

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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery29866 extends MivorioActivity implements ItemClickListener {
	/**
	 * Read once when the class loads; the activity and the static PhotoViewHolder both check it to
	 * decide whether wallpaper menu entries and actions exist.
	 */
	private static boolean wallpaperEnabled = !DeviceSupport.isWallpaperUnsupported();
	private static boolean shareEnabled = true;

	/**
	 * Static, so every instance of this activity shares one navigator.
	 */
	private static MivorioActivity.ParentNavigator parentNavigator = new MivorioActivity.ParentNavigator();

	PhotoAdapter adapter;

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	/**
	 * Request code that the rationale dialog's listener passes to requestPermissions;
	 * onRequestPermissionsResult acts on code 2.
	 */
	int permissionRequestCode;
	
	    /**
	     * -1 means not yet set; onCreate fills it from StartIndexProvider.
	     */
	    int startIndex = -1;
    private int lastIndex = -1;

	/**
	 * Raised just before a wallpaper is written so WallpaperReceiver can tell that the next change
	 * came from this screen; lowered on failure or after the success toast.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Edge length in pixels of each square thumbnail, computed in onCreate and handed to the
	 * adapter.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a grid of columnCount columns with spacing and 0 a vertical list; any other value
	 * also falls back to a list.
	 */
	private int layoutMode = 1;
	/**
	 * Position saved before a permission request so setWallpaper can use it once the result comes
	 * back.
	 */
	private int pendingItemId;


	/**
	 * Copies the asset at the given position into a fixed subfolder of the public Pictures
	 * directory and returns a file Uri of the copy, or null when the position has no file name or
	 * the copy fails. For wallpapers the name is wallpaper plus the source extension, so asset
	 * sunset.png becomes wallpaper.png, or wallpaper1.png if that file already exists.
	 */
	private Uri copyPhotoToPictures(int position, boolean isWallpaper){
		Uri originalUri = null;

		String assetPath = getAssetPath(position);
		if(!"".equals(assetPath)){
			originalUri = Uri.parse(assetPath);
		}
		   	
	    if(originalUri != null) {
	    	String originalFileName = originalUri.getLastPathSegment();
	    	String fileBase = "image";
	    	String fileFormat = ".jpg";

	    	if (isWallpaper){
	    		if((originalFileName == null) || ("".equals(originalFileName)) ) {
	    			fileBase = "wallpaper";
	    		}
	    		else {
	    			// The extension, dot included, is cut from the last dot in the name; the
	    			// default .jpg stays only when the name is empty.
	    			fileFormat = originalFileName.substring(originalFileName.lastIndexOf("."));
	    			fileBase = "wallpaper";
	    		}
	    	}
		    	else {
	    			if((originalFileName == null) || ("".equals(originalFileName)) ) {
	    			fileBase = "image";
	    		}
	    		else {
	    			fileFormat = originalFileName.substring(originalFileName.lastIndexOf("."));
	    			fileBase = originalFileName;
	    		}    		
	    	}
	    	
		    Uri resultUri = null;
	    	
	    	String pictureFolderPath = "";
		    File destinationDirectory = null;
	        // Before Froyo there is no public-directory helper, so the same Pictures path is built
	        // by hand under external storage.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
		        pictureFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + File.separator + "Chevron Wallpapers";
	        }
	        else {
		        pictureFolderPath = Environment.getExternalStorageDirectory().toString() + File.separator + "Pictures" + File.separator + "Chevron Wallpapers";
	        }
			
			destinationDirectory = new File(pictureFolderPath);
		
		    if (!destinationDirectory.exists())
		    {
		    	// The result is not checked; if the folder can't be made, the write below throws
		    	// and the method returns null.
		    	destinationDirectory.mkdirs();
		    }
		
		    String givenPath = destinationDirectory.getAbsolutePath();
	
		    if (givenPath != null)
		    {
		    	givenPath = uniqueFileUri(givenPath, fileBase, fileFormat);
				resultUri = Uri.parse(givenPath);
				destinationDirectory = null;
				if (resultUri != null) {		    
			    	destinationDirectory = new File(resultUri.getPath());
				}
	
				if (destinationDirectory != null) {
					try {
						// openFd works only for assets stored uncompressed in the package; a
						// compressed asset throws here and the method returns null.
						copyAssetToFile(getResources().getAssets().openFd(assetPath), destinationDirectory);
			    		// Asks the media scanner to index the new file so it shows up in gallery
			    		// apps.
			    		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri));
					} catch (IOException e) {
						e.printStackTrace();
						resultUri = null;
					}
				}
		    }
	    	// null when the copy threw, so callers never get a path to a file that was not written
	    	return resultUri;
		}
		
		return null;
	}

	/**
	 * Maps a file on external storage to a MediaStore content Uri by matching its DATA path. An
	 * existing row yields EXTERNAL_CONTENT_URI plus its _ID. Otherwise a row holding only the path
	 * is inserted when the file exists, and null is returned when it doesn't. Apps picked from the
	 * set-as chooser receive this content Uri rather than a file Uri.
	 */
	private static Uri findMediaStoreUri(Context context, File location) {
	    String path = location.getAbsolutePath();
		Cursor cursor = context.getContentResolver()
		        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		                new String[]{MediaStore.Images.ImageColumns._ID},
		                MediaStore.Images.ImageColumns.DATA + "=? ",
		                new String[]{path}, null);
		if (cursor != null && cursor.moveToFirst()) {
		    int id = cursor.getInt(
		            cursor.getColumnIndex(MediaStore.MediaColumns._ID));
		    // Closed on both branches before returning, since only the id is needed.
		    cursor.close();
		    Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI ;
		    return Uri.withAppendedPath(baseUri, String.valueOf(id));
		} else {
		    if (cursor != null) cursor.close();
		    if (location.exists()) {
		        ContentValues values = new ContentValues();
		        values.put(MediaStore.Images.Media.DATA, path);
		        return context.getContentResolver().insert(
		                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		    } else {
		        return null;
		    }
		}
	}

	private static String uniqueFileUri(String baseDir, String baseName, String suffix) {
	    File destinationFile = null;
        int tick = 0;
        String trialName = baseName + suffix;

        destinationFile = new File(baseDir, trialName);
        		
		while (destinationFile.exists()){
        	tick++;
        	trialName = baseName + tick + suffix;
	        destinationFile = new File(baseDir, trialName);
        }
        
        return "file://" + baseDir + File.separator  + trialName;
	}

	/**
	 * Streams the asset into the file in 8 KB chunks, replacing any existing content. Errors are
	 * printed and rethrown so the caller can drop the result Uri, and both streams are closed in
	 * finally.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
	    InputStream inFile = null;
	    OutputStream outFile = null;
	
	    try {
	        byte[] buffer = new byte[8192];
	        int length;
	
	        inFile = new BufferedInputStream(afd.createInputStream());
	        outFile = new BufferedOutputStream(new FileOutputStream(file));
	
	        // read returns -1 at end of stream; only the bytes actually read are written.
	        while ((length = inFile.read(buffer)) != -1) {
	            outFile.write(buffer, 0, length);
	        }
	    } catch (IOException  e) {
	        e.printStackTrace();
	        throw e;
	    } finally {
	        try {
	            if (inFile != null) {
	                inFile.close();
	            }
	            if (outFile != null) {
	                outFile.close();
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	            throw e;
	        }
	    }
	}

    /**
     * Maps an adapter position to an asset path under Gallery29866/gallery_0, or returns an empty
     * string when that array entry is empty. Positions come from the thumbnail list, which reads a
     * different array, so both arrays must be in the same order and at least as long as the list.
     */
    private String getAssetPath(int position) {
    	String assetPath = "";
		
		String[] photoFiles =  getResources().getStringArray(R.array.Gallery29866_photo_files);
		
        if(!"".equals(photoFiles[position])) {
        	    assetPath =  "Gallery29866/gallery_0/" + photoFiles[position];
        	}
        
        return assetPath;
    }
    
	/**
	 * Picks how to apply the wallpaper: the chooser route on Gingerbread and later or when
	 * WallpaperCompat asks for it, otherwise a direct write of the asset bytes through
	 * WallpaperManager. Does nothing when wallpaper support is off or the position has no file.
	 */
	private void setWallpaper(int itemId) {
		if (wallpaperEnabled){
        	if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperCompat.useChooser())) {
			setWallpaperViaChooser(itemId);
        	}
        	else {
				String assetPath = getAssetPath(itemId);
				if(!"".equals(assetPath)){
					try {
						// Raised before the write so the receiver treats the resulting
						// wallpaper-changed broadcast as this screen's success; lowered again if
						// the write fails.
						wallpaperPending = true;
						final InputStream is = getResources().getAssets().open(assetPath);          	
						try {
							WallpaperManager.getInstance(this).setStream(is);
						} finally {
							// Closed in finally so the asset stream is released even when
							// setStream throws.
							is.close();
						}
						getActivityTitleForAnalytics();
		    	    } 
					catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();	
		    	    }
				}
        	}
		}
    }

	/**
	 * Copies the asset to shared storage, looks up its MediaStore Uri and offers it through an
	 * ACTION_ATTACH_DATA chooser, so the user picks the app that sets the wallpaper. Nothing
	 * happens if no copy or media Uri can be made. If no activity can take the chooser,
	 * WallpaperCompat's fallback is opened when it has one; otherwise the asset is written
	 * directly, as in setWallpaper.
	 */
	private void setWallpaperViaChooser(int itemId) {
		if (wallpaperEnabled){
			String assetPath = getAssetPath(itemId);
			if(!"".equals(assetPath)){
				final Uri attachmentUri = copyPhotoToPictures(itemId, wallpaperEnabled);
				final Uri baseUri = attachmentUri != null ? findMediaStoreUri(this, new File(attachmentUri.getPath())) : null;
				if(baseUri!=null){
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				    intent.setDataAndType(baseUri, "image/*");
				    intent.putExtra("mimeType", "image/*");
				    // The receiving app needs this grant to open the content Uri it is handed.
				    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
		            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
		        	try {
		            	startActivity(chooserIntent);
		            }
		            catch (ActivityNotFoundException ex) {
		            	if(WallpaperCompat.hasFallback()){
		            		WallpaperCompat.openFallback(this);
		            	}
		            	else {
		            		try {
								if(!"".equals(assetPath)){
									try {
										wallpaperPending = true;
										final InputStream is = getResources().getAssets().open(assetPath);          	
										try {
											WallpaperManager.getInstance(this).setStream(is);
										} finally {
											is.close();
										}
										getActivityTitleForAnalytics();
						    	    } 
									catch (IOException e) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();	
						    	    }
								}
		            		}
		            		catch (java.lang.NullPointerException NPE){
		            		}
		            	}
		            }
				}	
			}	
		}
    }

	/*************************** ItemClickListener Callback *****************************/

	@Override
	public final void onItemClick(int position) {
		// The detail activity is loaded by name, and the tap does nothing if that class can't be
		// found. CLEAR_TOP removes any activities above an existing instance of it in the task,
		// and index_position tells it which photo to show.
		try {
			Class<?> c = Class.forName("com.mivorio.dev230101.app307810.Gallery29866_Content");
			Intent contentIntent = new Intent(this, c);

	        contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        contentIntent.putExtra("index_position", position);
			ActivityLauncher.launch(this, contentIntent);
		} catch (ClassNotFoundException e) {
		}
	}
	
	/*************************************** Menu **************************************/
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);	
	}
	
	/*************************************** Context Menu **************************************/
		
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // The item id carries the adapter position set in onCreateContextMenu, and the group id
	    // picks the action: 1 for wallpaper, 3 for share.
	    int contextIndex = item.getItemId();
	    
	    // NO_POSITION (-1) means the holder had no adapter position when the menu was built, so
	    // the item is left to the superclass.
	    if(contextIndex == RecyclerView.NO_POSITION) {
			return super.onContextItemSelected(item);	        	    	
	    	}
	    
	    int contextGroup = item.getGroupId();
	    Intent outIntent = null;
	    switch(contextGroup){
	        case 1:
	        	if (wallpaperEnabled){
					// Stored in the field because the dialog listener below runs later and reads
					// it from there; pendingItemId likewise waits for onRequestPermissionsResult.
					permissionRequestCode = 2;
					pendingItemId = contextIndex;
	
					if (ContextCompat.checkSelfPermission(this,
	                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
	                        != PackageManager.PERMISSION_GRANTED) {
	            		// When the user has declined before, an explanation dialog comes first.
	            		// Both buttons share one listener and only OK goes on to request the
	            		// permission, so Cancel drops the request.
	            		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
	                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	            			String permissionMessage = getString(R.string.file_save_permission_request);
	            			
	            			DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
	            			    @Override
	            			    public final void onClick(final DialogInterface dialog, final int whichButton) {
	            			          if (whichButton == DialogInterface.BUTTON_POSITIVE) {
	            	                    ActivityCompat.requestPermissions(Gallery29866.this,
	            	                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
	            	                            permissionRequestCode);
	            	               	  }
	            			    }
	            			};                  
	            			
	            			AlertDialog.Builder builder = new AlertDialog.Builder(Gallery29866.this);
	            			builder.setMessage(permissionMessage)
	            				.setPositiveButton(android.R.string.ok, dialogListener)
	            				.setNegativeButton(android.R.string.cancel, dialogListener)
	            				.create()
	            				.show();
	            		} else {
	                        // No explanation needed, we can request the permission.
	                        ActivityCompat.requestPermissions(this,
	                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
	                                2);
	                    }
	            	} else {
	                    // Permission is already held, so the wallpaper is applied at once.
	                    setWallpaper(pendingItemId);
	                }	
	        	}
	            break;
	        case 2:
	        	break;
	        // The shared Uri is the FileAssetProvider authority followed by the asset path, and
	        // the type is always declared as image/jpeg whatever the file's extension. An empty
	        // path means nothing is shared.
	        case 3:
	        	if (shareEnabled){
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/jpeg");

					String assetPath = getAssetPath(contextIndex);
					if(!"".equals(assetPath)){
					    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev230101.app307810.provider.FileAssetProvider/"+ assetPath));
					    shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
					} else {
						shareIntent = null;
					}
					outIntent = shareIntent;
					if(outIntent != null){
						startActivity(outIntent);
					}
	        	}
	            break;
	        default:
	    		return super.onContextItemSelected(item);
	    }
	    
	    return true;
	}

	/*************************************** PhotoAdapter **************************************/
	
	public static final class PhotoAdapter extends RecyclerView.Adapter {
	    /**
	     * Asked for each thumbnail in onBindViewHolder; a non-null drawable is shown at once.
	     */
	    private CaptionManager captionManager = null;
		private final LayoutInflater inflater;
		int photoArrayId = R.array.Gallery29866_photo_index_files;
		Resources activityResources;
    	String[] photoIndexFiles;
    
    	private int thumbnailSize;
    	
		private ItemClickListener clickListener;
		
		public PhotoAdapter(final Context context, int sizeVal, final ItemClickListener clickListener)
		{
	        inflater = LayoutInflater.from(context);
	        captionManager= CaptionManager.getInstance(context);
	        activityResources = context.getResources();
        	photoIndexFiles =  activityResources.getStringArray(photoArrayId);
        	
		    thumbnailSize = sizeVal;

			this.clickListener = clickListener;
		}
		
		@Override
		public final int getItemCount() {
		    return photoIndexFiles.length;
	    }
	
		@Override
		public final void onBindViewHolder(/*@NonNull */ final RecyclerView.ViewHolder holder, final int position)
		{
		    PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
		    
		    // Rows whose layout lacks the thumbnail view are left unbound.
		    if ((photoHolder != null) && (photoHolder.thumbnail != null)) {
			        String assetFileName =  "Gallery29866/gallery_0/" + photoIndexFiles[position];
	        	
				final ImageLoadCallback callback = new ImageLoadCallback(photoHolder.thumbnail, assetFileName);

				// The tag names the asset this view is waiting for and is cleared when the image
				// can be set directly.
				photoHolder.thumbnail.setTag(assetFileName);
	
				// A null result leaves the view tagged and its image to the callback built above
				// for this asset.
				BitmapDrawable imageDrawable = captionManager.loadDrawable(assetFileName, callback);
				if (imageDrawable != null) {
				    photoHolder.thumbnail.setImageDrawable(imageDrawable);
		    		photoHolder.thumbnail.setTag(null);
				}
		    }
	    }	
	
		@Override
		public final /*@NonNull*/ RecyclerView.ViewHolder onCreateViewHolder(final /*@NonNull*/ ViewGroup parent, final int viewType) {
		    final View itemView = LayoutInflater.from(parent.getContext())
		            .inflate(R.layout.index_grid_entry, parent, false);
		    // Every holder gets the same square edge length and the activity as its listener.
		    return new PhotoViewHolder(itemView, thumbnailSize, clickListener);
		}
	
		/*
	     Provide a reference to the views for each data item
	    Complex data items may need more than one view per item, and
	     provide access to all the views for a data item in a view holder
	*/
		public static final class PhotoViewHolder extends RecyclerView.ViewHolder 
		    implements View.OnClickListener, View.OnCreateContextMenuListener{
			ImageView thumbnail = null;
			private ItemClickListener listener;
			
			public PhotoViewHolder(View view, int sizeVal, ItemClickListener clickListener) 
			{
				super(view);
				
			    this.listener = clickListener;
			    
			    view.setOnClickListener(this);
			    
			    // The long-press menu is registered only when it would have at least one entry.
			    if ((wallpaperEnabled) || (shareEnabled)){
			    		view.setOnCreateContextMenuListener(this);
			    	}
			    
			    thumbnail = view.findViewById(R.id.thumbnail);
			    // Forces the thumbnail to a square of sizeVal pixels on each side.
			    if (thumbnail != null) {
				    android.widget.LinearLayout.LayoutParams layoutParams = 
				        		new android.widget.LinearLayout.LayoutParams(sizeVal, sizeVal);
				    thumbnail.setLayoutParams(layoutParams);    		    				                    
				}
			}
			
			@Override
			public final void onClick(final View view) {
			    if (listener != null ) {
			        // getAdapterPosition can be NO_POSITION (-1) when the holder is detached from
			        // the data; it is passed on unchanged.
			        listener.onItemClick(getAdapterPosition());
			    }
			}
			
	        @Override
	        public final void onCreateContextMenu(
							ContextMenu menu, View v,
	                        ContextMenu.ContextMenuInfo menuInfo) {
	            // Captured as the menu opens and stored as each entry's item id.
	            final int position = getAdapterPosition();
	            
	            menu.setHeaderTitle(R.string.photo_context_menu_title);
	            if (wallpaperEnabled){
	            	    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
	            	}
	            	
	            if (shareEnabled){
					menu.add(3, position, 0, R.string.photo_context_menu_share);
		        	}               
	        }

		}
	}

	/**************************** Wallpaper BroadcastReceiver *****************************/
	 
	final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			// Inner class, so it reads and clears the activity's own flag; wallpaper changes made
			// elsewhere arrive too but show no toast unless a request from this screen is pending.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;			}
		}
	}
		
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	}
				
	@Override
	public void onDelayedAdLoad() 
	{
		super.onDelayedAdLoad();
		// Loads the content banner again into the same container that onCreate filled.
		AdManager.loadBanner(this, findViewById(R.id.contentAdLayout), AdSettings.AdLayoutIds.CONTENT);
	}
	
	//Activity Lifecycle
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
	    // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
	    // the activity.
	    registerReceiver(wallpaperReceiver, filter);

        if(startIndex == -1){
        	startIndex = StartIndexProvider.get(this);
        }
        
        setToolbarTitle(R.string.Gallery29866_activity_title);
		
		recyclerView = findViewById(R.id.recycler);
		if(recyclerView != null) {

		    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		    Display display = wm.getDefaultDisplay();
		    // A thumbnail starts at a third of the shorter screen side, the column count is
		    // rounded up to cover the width, and the size then shrinks to fill the width exactly.
		    // Example: 1000x1600 gives min(333, 533) = 333 and 1000/333 = 3 columns; since 3 <
		    // 3.003 that becomes 4 columns and a final size of 1000/4 = 250.
		    thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
		    columnCount = (display.getWidth()/thumbnailSize);
		    
		    if (columnCount < ((double)display.getWidth()/thumbnailSize)){
		    	columnCount++;
		    }
		    
		    thumbnailSize = display.getWidth()/columnCount;
		    
			recyclerView.setHasFixedSize(true);
	
			switch (layoutMode) {
				case 0 : {
					layoutManager = new LinearLayoutManager(this);
					break;
				}		
				case 1 : {
						layoutManager = new GridLayoutManager(this, columnCount);
			        break;
				}
				default : {
	        			        	
				}
			}
			
			// Covers layout modes other than 0 and 1, which leave the manager unset.
			if(layoutManager == null){
				layoutManager = new LinearLayoutManager(this);
			}
	
			recyclerView.setLayoutManager(layoutManager);
	
			adapter = new PhotoAdapter(this, thumbnailSize, this);

			if (layoutMode == 1){
				// Spacing applies only to the grid layout.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
			}
			
			recyclerView.setAdapter(adapter);
		}

		AdManager.loadBanner(this, findViewById(R.id.contentAdLayout), AdSettings.AdLayoutIds.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must stay matched with the registration in onCreate, since unregistering a receiver that
		// isn't registered throws.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	}

	@Override
	public void onResume() {
	    super.onResume();
	}

	/*************************************** User Interaction **************************************/
	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String permissions[],
										   int[] grantResults) {
	    switch (requestCode) {
	        case 2: {
	            // Only code 2, the storage permission for wallpaper, is handled here. A denial or
	            // an empty result from a cancelled request leaves the wallpaper unset and shows no
	            // message.
	            if (grantResults.length > 0
	                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setWallpaper(pendingItemId);
	            } 
	            
	            break;
	        }
	        default : {
		        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        }
	    }
	}	

	@Override
	public void onStart() {
	    super.onStart();
	}

	@Override
	public void onStop() {
	    super.onStop();
	}

	/*************************************** Parent Navigation **************************************/
	
	/**
	 * Return the class names of the parent activities to try and load.
	 *
	 * @return An array of Parent class names.
	 */
	@Override
	public String[] getParentClassNamesArray(){
		// Read from resources on each call.
		return getResources().getStringArray(R.array.activity_000_classes);
	}


	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery29866_activity_title);
	}

	@Override
	protected boolean isParentReachable() {
		// Reachability is decided by the shared static navigator, given this activity and the key
		// material.
		return parentNavigator.isReachable(this, "material");
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/*************************************** Content Layout **************************************/
		
	@Override
	protected void setContentView() {
	    // The layout is expected to hold the recycler and contentAdLayout views looked up in
	    // onCreate; without the recycler the grid setup is skipped.
	    setContentView(R.layout.photo_index_main);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
}
