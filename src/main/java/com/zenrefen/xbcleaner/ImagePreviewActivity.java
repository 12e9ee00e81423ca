/*
 * Shows a full-screen, swipeable viewer for the image paths passed in the "images" extra, starting
 * at the "checked_item" index. Each ViewPager page is an ImageView filled by Glide. The toolbar
 * shows the file name and an "n/total" counter held in a menu item. It appears on page changes and
 * taps and hides itself 2 seconds later. currentIndex follows the selected page and decides which
 * file the share action publishes.
 */
package com.zenrefen.xbcleaner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import app.filebrowser.PreviewClickListener;
import app.filebrowser.ThemedActivity;
import app.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class ImagePreviewActivity extends ThemedActivity {

    public Toolbar toolbar;
    public ArrayList<String> imagePaths;
    public MenuItem checkedMenuItem;
    public int currentIndex;

    /**
     * INVISIBLE rather than GONE, so the toolbar keeps its space and the layout does not jump when
     * it hides.
     */
    public Runnable hideToolbarTask=new Runnable() {
        @Override
        public void run() {
            toolbar.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_preview);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar is shown at start and hidden 2 seconds later unless something reschedules
        // it.
        scheduleHideToolbar();

        imagePaths = getIntent().getStringArrayListExtra("images");

        currentIndex = getIntent().getIntExtra("checked_item",0);
        Log.e("TAG","CHECKEDITEM:"+currentIndex);

        // Posted so it runs after onCreate returns. checkedMenuItem is only assigned in
        // onCreateOptionsMenu, so setting the counter directly here would find it null.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                setTitle(new File(imagePaths.get(currentIndex)).getName());
                // The counter is 1-based: index 0 of 5 images reads "1/5".
                checkedMenuItem.setTitle(String.valueOf(currentIndex+1)+'/'+imagePaths.size());
            }
        });

        HackyViewPager viewPager = findViewById(R.id.view_pager);
        PreviewPagerAdapter viewPagerAdapter = new PreviewPagerAdapter();
        viewPager.setAdapter(viewPagerAdapter);

        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            // Keeps currentIndex in step with the visible page, so sharing uses the image on
            // screen. It then updates the title and counter and shows the toolbar again.
            @Override
            public void onPageSelected(final int position) {
                setTitle(new File(imagePaths.get(position)).getName());
                currentIndex = position;
                toolbar.post(new Runnable() {
                    @Override
                    public void run() {
                        checkedMenuItem.setTitle(String.valueOf(position+1)+'/'+imagePaths.size());
                    }
                });
                scheduleHideToolbar();
            }

        };
        viewPager.addOnPageChangeListener(pageListener);
        // The listener is added before the jump so that moving to a nonzero start index updates
        // the title. For index 0, ViewPager reports no page change, which is why the posted
        // runnable above also sets the title.
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_preview_menu,menu);
        checkedMenuItem = menu.findItem(R.id.menu_checked_picture);
        // With a single image a "1/1" counter adds nothing, so the item is hidden.
        if(imagePaths.size()==1)
            checkedMenuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_share_img:
                try {
                    // The file is inserted into the MediaStore images collection, and the returned
                    // content URI is shared instead of the raw path. A missing file, or an insert
                    // the media store refuses (no URI back), ends in a toast.
                    String url= MediaStore.Images.Media.insertImage(getContentResolver(),imagePaths.get(currentIndex),null,null);
                    if(url==null)
                        throw new FileNotFoundException(imagePaths.get(currentIndex));
                    Uri imageUri = Uri.parse(url);
                    Intent share=new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM,imageUri);
                    share.setType("image/*");
                    startActivity(Intent.createChooser(share,"分享到"));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    AppUtils.showToast("分享失败，请重试");
                }
                return true;
        }
        // Other items, such as none handled here, fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each call restarts a 2000 ms countdown. The pending hide is removed before a new one is
     * posted; without that, an earlier hide would fire too soon after a fresh page change.
     */
    public void scheduleHideToolbar(){
        toolbar.setVisibility(View.VISIBLE);
        toolbar.removeCallbacks(hideToolbarTask);
        toolbar.postDelayed(hideToolbarTask,2000);
    }

    /**
     * Page count and page content both come from the outer activity's imagePaths.
     */
    public class PreviewPagerAdapter extends PagerAdapter {
        public final ImagePreviewActivity activity = ImagePreviewActivity.this;

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        /**
         * Each page is an ImageView showing the image at position; a tap on it shows the toolbar
         * again.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(activity);
            // Glide.with(activity) ties the asynchronous load to the activity's lifecycle.
            Glide.with(activity).load(new File(imagePaths.get(position))).into(imageView);
            imageView.setOnClickListener(new PreviewClickListener(this));
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same ImageView that instantiateItem added for this position.
            container.removeView((View) object);
        }
    }
}
