/*
 * Builds a shareable punch-in card and supplies it through PunchItemFactory. The card holds a
 * random locally cached background image, today's date with its weekday, the member's avatar and
 * nickname, and a key phrase with one of its words taken from a bundled JSON asset. The
 * constructor collects background file paths once, and createView inflates and fills the layout on
 * its first call and returns the same view afterwards. Clicking the image control swaps in another
 * random background, and clicking the text shows another random word. getIconBitmap snapshots the
 * created view as a bitmap, with the QR code shown and the image control hidden.
 */
package com.nortator.xst.punchin_lottery.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nortator.baselib.utils.CacheUtils;
import com.nortator.baselib.utils.FileUtils;
import com.nortator.procalendar.ProApplication;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PunchCardsKeyView implements View.OnClickListener,PunchItemFactory {
    private View rootView;
    private List<String> backgroundPaths = new ArrayList<>();
    private ImageView backgroundView;
    private DisplayImageOptions displayOptions;

    private TextView wordView;
    private JSONArray wordsArray;

    /**
     * Asset holding a JSON array of objects, each with a "key" string and a "words" array.
     */
    private static final String KEY_FILE_NAME = "punch_card_key.json";

    /**
     * Gathers every entry in the background folder under the app cache root; backgroundPaths stays
     * empty if the folder is missing or empty, and the list is not refreshed later.
     */
    public PunchCardsKeyView() {
        String cacheDir = CacheUtils.getCacheRootDir(ProApplication.getContext());
        String backgroundSubPath = cacheDir + "打卡背景图/";
        if (TextUtils.isEmpty(backgroundSubPath)) {
            return;
        }
        // listFiles returns null when the path is not a directory, which covers a missing folder.
        File cacheFiles[] = new File(backgroundSubPath).listFiles();
        if (cacheFiles == null || cacheFiles.length == 0) {
            return;
        }
        for (File cacheFile : cacheFiles) {
            backgroundPaths.add(cacheFile.getAbsolutePath());
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {

        // The view is built once; later calls return it as is, keeping the background, word and
        // date from the first call.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.dialog_punch_cards_key, container, false);

        rootView.findViewById(R.id.dialog_view_image).setOnClickListener(this);

        // Backgrounds are local files, loaded with both disk and memory caching off.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(false)
                .cacheInMemory(false).build();

        wordView = rootView.findViewById(R.id.dialog_view_text);
        wordView.setOnClickListener(this);

        // backgroundView and wordView must be assigned before loadRandomBackground and
        // loadKeyAndWords run, since both write to them.
        backgroundView = rootView.findViewWithTag("cards_background");
        loadRandomBackground(backgroundPaths);

        bindDate(rootView, Calendar.getInstance(Locale.getDefault()));
        bindUserInfo(rootView, MemberManager.getInstance());

        loadKeyAndWords(rootView);

        return rootView;
    }

    /**
     * Must follow createView, because rootView is null before it. The visibility changes to the QR
     * code and image control stay in place after the snapshot. The drawing cache is copied into a
     * mutable bitmap before destroyDrawingCache, so the returned bitmap outlives the cache.
     */
    @Override
    public Bitmap getIconBitmap() {
        rootView.findViewWithTag("cards_qrcode").setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.dialog_view_image).setVisibility(View.GONE);
        rootView.setDrawingCacheEnabled(true);
        rootView.setDrawingCacheBackgroundColor(Color.WHITE);
        rootView.buildDrawingCache(false);
        Bitmap longBitmap = rootView.getDrawingCache();
        Bitmap copyBitmap = longBitmap.copy(longBitmap.getConfig(), true);
        rootView.destroyDrawingCache();
        return copyBitmap;
    }

    @Override
    public void onClick(View v) {

        if (R.id.dialog_view_image == v.getId()) {
            loadRandomBackground(backgroundPaths);
        } else if (R.id.dialog_view_text == v.getId()) {
            showRandomWord();
        }
    }

    @Override
    public int getViewType() {
        return 3;
    }

    /**
     * Avatar images are cached on disk and in memory, unlike backgrounds.
     */
    private void bindUserInfo(View root, MemberManager memberManager) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
        ImageView avatarView = root.findViewWithTag("cards_avatar");
        ImageLoader.getInstance().displayImage(memberManager.getMember().avatar, avatarView, options);

        TextView nameView = root.findViewWithTag("cards_name");
        nameView.setText(memberManager.getMember().nickname);
    }

    private void bindDate(View root, Calendar dateCalendar) {
        Date date = new Date(dateCalendar.getTimeInMillis());
        String pattern = root.getResources().getString(R.string.punch_in_cards_key_date);
        SimpleDateFormat formatDate = new SimpleDateFormat(pattern, Locale.getDefault());
        StringBuilder dateText = new StringBuilder(formatDate.format(date));
        String weekNames[] = root.getResources().getStringArray(R.array.punch_in_cards_week);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
        // week-name array; Wednesday is 4 and reads entry 3, so the array needs seven names
        // starting with Sunday.
        dateText.append(" ").append(weekNames[dateCalendar.get(Calendar.DAY_OF_WEEK) - 1]);
        TextView dateView = root.findViewWithTag("cards_date");
        dateView.setText(dateText.toString());
    }

    private void loadKeyAndWords(View root) {
        String keyString = FileUtils.readAssetText(root.getContext(), KEY_FILE_NAME);

        MemberManager memberManager = MemberManager.getInstance();
        JSONArray keyArray = JSONArray.parseArray(keyString);
        // The key object's index comes from MemberManager.randomKeyIndex, given the array size.
        JSONObject keyObject = keyArray.getJSONObject(memberManager.randomKeyIndex(keyArray.size()));

        TextView keyRight = root.findViewWithTag("cards_key_right");
        TextView keyLeft = root.findViewWithTag("cards_key_left");

        String whole = keyObject.getString("key");
        // The key is split after its first character, so "abc" shows "a" on the left and "bc" on
        // the right; an empty key makes substring throw.
        keyLeft.setText(whole.substring(0, 1));
        keyRight.setText(whole.substring(1));

        wordsArray = keyObject.getJSONArray("words");
        showRandomWord();
    }

    private void loadRandomBackground(List<String> paths) {
        if (paths.isEmpty()) {
            return;
        }
        // Math.random is in [0,1), so with 4 paths the index is 0 to 3; the size and lookup read
        // the backgroundPaths field, and every call passes that same list as paths.
        int random = (int) (Math.random() * backgroundPaths.size());
        String backgroundUrl = backgroundPaths.get(random);
        // Wrapping the path with the file scheme lets ImageLoader read it from local storage.
        backgroundUrl = ImageDownloader.Scheme.FILE.wrap(backgroundUrl);
        ImageLoader.getInstance().displayImage(backgroundUrl, backgroundView, displayOptions);
    }

    private void showRandomWord() {
        // Picks uniformly from the chosen key's words; the array must be non-empty for getString
        // to find an entry.
        int random = (int) (Math.random() * wordsArray.size());
        wordView.setText(wordsArray.getString(random));
    }
}
