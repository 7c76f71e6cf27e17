/*
 * Lets the user pick one or several images from the external media store and returns their paths
 * to the caller. onCreate wires the image grid and folder list, then loadImages asks for read
 * permission where needed and starts a cursor loader. onLoadFinished groups the paths by parent
 * directory, puts an all-images folder first, and fills both adapters. Picking a folder swaps the
 * grid's images. The display button opens PreviewDialog on the picked paths, and the ensure button
 * finishes with the first path and a JSON array of all picked paths.
 */
package com.nortator.share.gallery;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.listener.RecyclerItemListener;
import com.nortator.baselib.utils.PackageUtils;
import com.nortator.xst.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Intent extra with the most images that may be picked; when absent it is 1, which
     * ImageAdapter treats as single-pick mode.
     */
    public static final String EXTRA_MAX_SELECTS = "funpin.extra.gallery.Max.SELECTS";

    /**
     * Result extra with the first picked path, or null when nothing is picked.
     */
    public static final String RESULT_SELECT = "funpin.result.gallery.Image.SELECT";

    /**
     * Result extra with all picked paths as a JSON string array, in the order they were tapped.
     */
    public static final String RESULT_SELECTS = "funpin.result.gallery.Image.SELECTS";


    /**
     * Used for initLoader and destroyLoader; onLoadFinished destroys the loader after reading its
     * cursor, so no further results arrive.
     */
    private static final int LOADER_ID = 10;

    /**
     * 顶部的操作栏
     */
    private LinearLayout topLayout;

    /**
     * 中间的控制提示View
     */
    private TextView tipView;

    /**
     * 确定控制的View
     */
    private TextView ensureView;

    /**
     * 确定按钮的文字格式
     */
    private String ensureTextFormat;

    /**
     * The four animations are built on first use in toggleTopBar and then reused; the slide
     * distance is the folder list's height at that first use.
     */
    private TranslateAnimation slideInAnimation;

    private TranslateAnimation slideOutAnimation;

    private AlphaAnimation fadeOutAnimation;

    private AlphaAnimation fadeInAnimation;

    private FolderAdapter folderAdapter;

    private ImageAdapter imageAdapter;

    private RecyclerView selectRecycler;

    /**
     * Only the file path column is read from the media store.
     */
    private final String[] PROJECTION = {
        MediaStore.Images.Media.DATA
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_layout);
        this.topLayout = findViewById(R.id.base_top);
        this.tipView = findViewById(R.id.base_tip);
        bindClickListener(tipView);
        this.ensureView = findViewById(R.id.base_ensure);
        // Display, cancel, empty area, tip and ensure all go to onClick; any id not matched there,
        // such as cancel, just finishes.
        bindClickListener((View) findViewById(R.id.base_display));
        bindClickListener((View) findViewById(R.id.base_cancel));
        bindClickListener((View) findViewById(R.id.base_empty));
        bindClickListener(ensureView);
        // Runs after ensureView is found, because in multi-pick mode setupImageGrid writes the
        // starting count into it.
        setupImageGrid((RecyclerView) findViewById(R.id.base_recycler), getIntent().getIntExtra(EXTRA_MAX_SELECTS, 1));
        this.selectRecycler = findViewById(R.id.base_select);
        setupFolderList(selectRecycler);
        // Runs last, because onLoadFinished fills folderAdapter and imageAdapter, so both must
        // already exist.
        loadImages();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.base_display == viewId) {
            // 预览的时候
            if (imageAdapter.getSelected().isEmpty()) {
                // Preview needs at least one pick; with none, only a toast is shown.
                showToastResource(R.string.gallery_picking_empty);
                return;
            }
            Bundle args = new Bundle();
            // PreviewDialog reads this JSON array of paths back from its arguments.
            args.putString(PreviewDialog.ARG_PREVIEW, imageAdapter.getSelectedPathsJson());
            PreviewDialog dialog = new PreviewDialog();
            dialog.setArguments(args);
            showDialog(dialog);
            return;
        }
        if (R.id.base_ensure == viewId) {
            // 点击确定的时候
            Intent result = new Intent();
            // With nothing picked, RESULT_SELECT is null and RESULT_SELECTS is an empty JSON
            // array.
            result.putExtra(RESULT_SELECT, imageAdapter.getFirstPath());
            result.putExtra(RESULT_SELECTS, imageAdapter.getSelectedPathsJson());
            setResult(RESULT_OK, result);
            finish();
            return;
        }
        // Passing VISIBLE always takes the hide branch of toggleTopBar, sliding the folder list
        // down and fading the top bar out.
        if (R.id.base_empty == viewId) {
            // 点击最下方空余的区域
            toggleTopBar(View.VISIBLE);
            return;
        }
        // Passes the bar's current visibility, so a shown bar is hidden and a hidden bar is shown.
        if (R.id.base_tip == viewId) {
            // 点击了中间的提示
            toggleTopBar(topLayout.getVisibility());
            return;
        }

        // Cancel and any other unmatched view close the picker without setting a result.
        finish();
    }

    /**
     * 绑定点击事件
     * @param view
     */
    private void bindClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /**
     * 装载文件夹列表
     * @param recycler
     */
    private void setupFolderList(RecyclerView recycler) {
        folderAdapter = new FolderAdapter(this);
        folderAdapter.setItemListener(new RecyclerItemListener<GalleryFolder>() {
            @Override
            public void onItemClick(GalleryFolder item, View view) {
                // The grid's selection list is kept, and matched by path through
                // GalleryImage.equals, so picks made in another folder still count and still show
                // as checked.
                imageAdapter.setItems(item.getImages());
                tipView.setText(item.getName());
                toggleTopBar(View.VISIBLE);
            }
        });
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(folderAdapter);
    }

    /**
     * 装载图片列表
     * @param recycler 图片列表的View
     * @param maxSelect 最多可选的个数
     */
    private void setupImageGrid(RecyclerView recycler, int maxSelect) {
        imageAdapter = new ImageAdapter(this, maxSelect);
        // Three columns.
        recycler.setLayoutManager(new GridLayoutManager(this, 3));
        recycler.setAdapter(imageAdapter);
        // Only in multi-pick mode is a listener set and the ensure text changed to picked/max; in
        // single-pick mode the ensure view keeps its laid-out text.
        if (maxSelect > 1) {
            // 监听事件
            imageAdapter.setSelectListener((event, value) -> {
                if (ImageAdapter.EVENT_SELECTION_CHANGED == event) {
                    // Example: with max 9 and two images picked, value is 2 and the text becomes
                    // the ensure label followed by (2/9).
                    ensureView.setText(String.format(ensureTextFormat, value, imageAdapter.getMaxSelect()));
                } else if (ImageAdapter.EVENT_LIMIT_REACHED == event) {
                    // Here value is the limit itself, which ImageAdapter sends with
                    // EVENT_LIMIT_REACHED.
                    showToast(String.format(getString(R.string.gallery_picking_max), value));
                }
            });
            // Label plus (picked/max); before any pick it reads (0/max).
            ensureTextFormat = getString(R.string.gallery_picking_ensure) + "(%d/%d)";
            ensureView.setText(String.format(ensureTextFormat, 0, maxSelect));
        }
    }

    /**
     * 显示 or 隐藏顶部操作栏
     * @param visibility
     */
    private void toggleTopBar(int visibility) {
        // The argument is the bar's current state: VISIBLE means hide it, anything else means show
        // it. Hiding slides the folder list down by its height and fades the bar to 0.1 alpha over
        // 270 ms.
        if (visibility == View.VISIBLE) {
            if (slideOutAnimation == null) {
                // The distance is the list's height at the first hide and is kept for every later
                // call.
                slideOutAnimation = new TranslateAnimation(0, 0, 0, selectRecycler.getHeight());
                slideOutAnimation.setDuration(270);
            }
            if (fadeOutAnimation == null) {
                fadeOutAnimation = new AlphaAnimation(1.0f, 0.1f);
                fadeOutAnimation.setDuration(270);
                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The bar becomes GONE only once the fade ends, so the fade is seen before
                        // it disappears.
                        topLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            selectRecycler.startAnimation(slideOutAnimation);
            topLayout.startAnimation(fadeOutAnimation);
        } else {
            if (slideInAnimation == null) {
                slideInAnimation = new TranslateAnimation(0, 0, selectRecycler.getHeight(), 0);
                slideInAnimation.setDuration(270);
            }
            if (fadeInAnimation == null) {
                fadeInAnimation = new AlphaAnimation(0.1f, 1.0f);
                fadeInAnimation.setDuration(270);
            }
            // The bar is made visible before its fade-in starts, since a GONE view would not show
            // the fade.
            topLayout.setVisibility(View.VISIBLE);
            selectRecycler.startAnimation(slideInAnimation);
            topLayout.startAnimation(fadeInAnimation);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first hides a showing top bar; only when the bar is already hidden does it leave
        // the activity.
        int visibility = topLayout.getVisibility();
        if (visibility != View.VISIBLE) {
            super.onBackPressed();
        } else {
            toggleTopBar(visibility);
        }
    }

    /**
     * 加载图片
     */
    private void loadImages() {
        // A runtime request is only needed from Android M on; below that the loader starts at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PackageUtils.hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE")) {
                // The request code 4701 is matched in onRequestPermissionsResult, which starts the
                // loader when read access is granted.
                requestPermissions(new String[] {
                        "android.permission.READ_EXTERNAL_STORAGE"
                }, 4701);
                return ;
            }
        }
        getSupportLoaderManager().initLoader(LOADER_ID, null, this);
    }

    /**
     * 将图片添加到文件夹
     * @param items 文件夹列表
     * @param image 图片
     * @param folder 图片所在的目录
     */
    private void addImageToFolder(List<GalleryFolder> items, GalleryImage image, File folder) {
        // A path with no parent File is left out of every folder, though it still appears in the
        // all-images list.
        if (folder == null) {
            return ;
        }
        // The first folder whose addImages returns true ends the search; if none does, a new
        // folder is made for this directory.
        for (GalleryFolder item : items) {
            if (item.addImages(image, folder)) {
                return ;
            }
        }
        // Rows arrive newest first, so the first image seen in a directory becomes that folder's
        // cover.
        GalleryFolder item = new GalleryFolder(folder);
        item.setCover(image.getImagePath());
        item.addItem(image);
        items.add(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Sorted by DATE_ADDED descending, so the newest images come first in the grid and in each
        // folder.
        return new CursorLoader(this, uri, PROJECTION, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        List<GalleryFolder> folders = new ArrayList<>();
        // On a null cursor both lists keep their old items and the loader is not destroyed.
        if (data == null) {
            return ;
        }

        ArrayList<GalleryImage> totalImages = new ArrayList<>();
        while (data.moveToNext()) {
            // The DATA column holds the image's file path.
            String path = data.getString(data.getColumnIndex(MediaStore.Images.Media.DATA));
            if (!TextUtils.isEmpty(path)) {
                GalleryImage image = new GalleryImage(path);
                totalImages.add(image);
                File parent = new File(path).getParentFile();
                addImageToFolder(folders, image, parent);
            }
        }

        // 添加总的最新图片
        if (!totalImages.isEmpty()) {
            // The all-images folder is added only when an image was found. It goes to index 0,
            // which FolderAdapter marks as selected until a click, and its cover is the newest
            // image.
            String totalTitle = getString(R.string.gallery_picking_total);
            GalleryFolder totalFolder = new GalleryFolder(totalTitle, null, totalImages);
            totalFolder.setCover(totalImages.get(0).getImagePath());
            folders.add(0, totalFolder);
        }
        folderAdapter.setItems(folders);
        // The grid starts on all images, to match the all-images folder shown as selected.
        imageAdapter.setItems(totalImages);
        getSupportLoaderManager().destroyLoader(LOADER_ID);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a result for this activity's own request code is handled here; others go to the
        // superclass. On denial a toast is shown and both lists stay empty.
        if ( 4701 == requestCode && grantResults.length > 0 ) {
            if ( grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                getSupportLoaderManager().initLoader(LOADER_ID, null, this);
            } else {
                showToastResource(R.string.camera_storage_failure);
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
