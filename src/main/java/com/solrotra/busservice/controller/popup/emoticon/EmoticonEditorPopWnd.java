/*
 * A full-screen popup at the bottom of an activity that holds a reply box, a send button and a
 * paged emoticon picker. In reply mode, send checks the text, hides the keyboard and hands the
 * text to OnReplayListener; the face icon switches between the soft keyboard and the picker, and
 * each picked emoticon is appended as a span to the reply box. In picker-only mode,
 * showEmoticonPannelOnly hides the reply row, appends emoticons to the caller's EditText and
 * reports each one to OnEmoticonClickListener. Both modes build the pager lazily from
 * FaceConversionUtil's emoji lists, with a blank page at each end. The shared field current turns
 * the selected pager position into an index into faceAdapters, so the click listeners can find the
 * grid that was tapped.
 */
package com.solrotra.busservice.controller.popup.emoticon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;

import com.solrolor.eservice.R;
import com.solrotra.busservice.base.ui.view.NoScroolGridView;
import com.solrotra.busservice.common.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmoticonEditorPopWnd extends PopupWindow {

        private static FaceConversionUtil mFaceConversionUtil;
        public static final int ROWS = 3;
        public static final int COLUMNS = 7;
        /**
         * Pager pages in order: a blank view, one grid per emoji list, then another blank view, so
         * page i shows the adapter at faceAdapters index i-1.
         */
        private ArrayList<View> pageViews;
        private LinearLayout llPagePoint;
        private List<List<ChatEmoji>> emojis;
        private List<FaceAdapter> faceAdapters;
        /**
         * Holds one indicator dot per entry in pageViews, including hidden dots for the two blank
         * pages, so a dot's index equals its pager position.
         */
        private ArrayList<ImageView> pointViews;
        private ViewPager vp_contains;
        private LinearLayout topLayout;
        /**
         * The target box for picker-only mode; it is set only by showEmoticonPannelOnly and
         * written only by mOnPannelOnlyItemClickListener.
         */
        private EditText mEmoticonOnlyEditText;

        private Activity mActivity;
        private View mMainView;
        EditText replayTextView;
        private Button sendButton;
        private ImageView faceImageView;
        private View ll_facechoose;
        OnReplayListener mOnReplayListener;
        private OnCorpusSelectedListener mListener;
        OnEmoticonClickListener mOnEmoticonClickListener;
        /**
         * Both flags default to true, so after a valid send the popup closes itself and the reply
         * box is emptied unless a caller turns this off.
         */
        private boolean mAutoDismissOnReply = true;
        private boolean mAutoCleanReply = true;


        /**
         * Shared by the send button, the reply box and the face icon, and dispatches on the
         * clicked view's id.
         */
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.sendButton:
                        onClickSendBtn(v);
                        break;
                    case R.id.replayTextView:
                        onClickReplayView();
                        break;
                    case R.id.faceImageView:
                        onClickFaceView();
                        break;
                }
            }
        };
        /**
         * Each mode builds the pager at most once. The flags are kept apart because the two modes
         * attach different item click listeners to the grids.
         */
        private boolean mIsInitEmoticonPannel = false;
        private boolean mIsInitEmoticonPannelOnly = false;

        public EmoticonEditorPopWnd(Activity activity) {
            mActivity = activity;
            setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            // Focusable so that the reply box inside the popup can take focus and the soft
            // keyboard.
            setFocusable(true);
            setOutsideTouchable(true);
            setBackgroundDrawable(new BitmapDrawable());

            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMainView = inflater.inflate(R.layout.bus_popup_window_replay, null);
            setContentView(mMainView);
            initViews(mMainView);
            setAnimationStyle(com.solrotra.busservice.R.style.PopupFadeInAndOut);
            // ADJUST_RESIZE makes the popup's window shrink when the keyboard opens, so the input
            // row stays above the keyboard.
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            update();
        }

        private int pageSize = 21;
        private HashMap<String, String> emojiMap = new HashMap<>();
        public List<List<ChatEmoji>> emojiLists = new ArrayList<>();

        public EmoticonEditorPopWnd setOnReplayListener(OnReplayListener listener) {
            this.mOnReplayListener = listener;
            return this;
        }

        /**
         * Null is written as an empty string, which clears the box. The method returns this so
         * calls can be chained.
         */
        public EmoticonEditorPopWnd setText(String text) {
            if (text == null) {
                replayTextView.setText("");
            } else {
                replayTextView.setText(text);
            }
            return this;
        }

        /**
         * Anchors to the activity's decor view at the bottom edge, then asks for the keyboard
         * after a delay.
         */
        public void show() {
            View view = mActivity.getWindow().getDecorView();
            showAtLocation(view, Gravity.BOTTOM, 0, 0);
            showSoftInput();
        }

        public void hide() {
            hideSoftInput();
            dismiss();
        }

        private void showSoftInput() {
            // The request goes to the calling thread's looper 200 ms later, so it runs after show
            // has returned rather than during it.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    UIUtil.showSoftInput(replayTextView);
                }
            }, 200);
        }

        private void hideSoftInput() {
            UIUtil.hideSoftInput(replayTextView);
        }

        public void setHint(String hint) {
            replayTextView.setHint(hint);
        }

        public EmoticonEditorPopWnd setAutoDismissOnReply(boolean autoDismiss) {
            mAutoDismissOnReply = autoDismiss;
            return this;
        }

        public EmoticonEditorPopWnd setAutoCleanReply(boolean autoClean) {
            mAutoCleanReply = autoClean;
            return this;
        }

        private void initViews(View widget) {
            topLayout = (LinearLayout) widget.findViewById(R.id.topLayout);
            replayTextView = (EditText) widget.findViewById(R.id.replayTextView);
            // Limits input to 140 characters, the same upper bound onClickSendBtn checks.
            replayTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
            replayTextView.setFocusable(true);
            replayTextView.setFocusableInTouchMode(true);
            replayTextView.requestFocus();
            replayTextView.setOnClickListener(mOnClickListener);
            // This step only looks up the picker views; their grids and dots are built the first
            // time a mode needs them.
            initEmotionViews(widget);
            sendButton = (Button) widget.findViewById(R.id.sendButton);
            faceImageView = (ImageView) widget.findViewById(R.id.faceImageView);
            faceImageView.setOnClickListener(mOnClickListener);
            sendButton.setOnClickListener(mOnClickListener);
            // Handles clicks that land on the root view itself rather than on a child with its own
            // listener, closing the keyboard and the popup.
            widget.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (isShowing()) {
                        hideSoftInput();
                        dismiss();
                    }
                }
            });
        }

        /**
         * The button is disabled while the reply is checked, and re-enabled once the check fails
         * or the reply is sent. A reply must be non-blank and 3 to 140 characters long, counted before trimming.
         */
        private void onClickSendBtn(View view) {
            view.setClickable(false);
            String replay = replayTextView.getText().toString();

            // Example: "ab" is rejected for length 2, while " ab" passes with length 3.
            if (replay.trim().equals("")) {
                UIUtil.showToastShort("\u8bf7\u60a8\u8f93\u5165\u56de\u590d\u5185\u5bb9");
                view.setClickable(true);
            } else if (replay.length() < 3 || replay.length() > 140) {
                UIUtil.showToastShort("\u8bc4\u8bba\u957f\u5ea6\u4e3a" + "3" + "-" + "140");
                view.setClickable(true);
            } else {
                // The keyboard is hidden first. The popup closes before the listener runs, and the
                // box is cleared only after the listener has the captured string.
                hideSoftInput();
                if (mAutoDismissOnReply)
                    dismiss();
                if (mOnReplayListener != null)
                    mOnReplayListener.onReplay(replay);
                if (mAutoCleanReply)
                    replayTextView.setText("");
                view.setClickable(true);
            }
        }

        /**
         * Tapping the reply box while the picker is open hides the picker, so only the keyboard is
         * on screen.
         */
        private void onClickReplayView() {
            if (ll_facechoose.getVisibility() == View.VISIBLE) {
                ll_facechoose.setVisibility(View.GONE);
            }
            showSoftInput();
        }

        /**
         * Toggles between picker and keyboard. To open the picker it builds the pager if needed,
         * hides the keyboard and shows the picker 200 ms later, so the two are not shown together.
         */
        private void onClickFaceView() {
            if (ll_facechoose.getVisibility() == View.VISIBLE) {
                ll_facechoose.setVisibility(View.GONE);
                showSoftInput();
                replayTextView.requestFocus();
            } else {
                initEmoticonPannel();
                hideSoftInput();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ll_facechoose.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        }

        /**
         * Order matters: the pages must exist before initEmotionPagePoint makes one dot per page,
         * and the page listener set in initEmotionData reads those dots.
         */
        private void initEmoticonPannel() {
            if (!mIsInitEmoticonPannel) {
                emojis = FaceConversionUtil.getInstace(mActivity).getEmojiLists();
                initEmotionViewPager(mOnItemClickListener);
                initEmotionPagePoint();
                initEmotionData();
                mIsInitEmoticonPannel = true;
            }
        }

        /**
         * Same build sequence as initEmoticonPannel, but the grids report clicks to the
         * picker-only listener.
         */
        private void initEmoticonPannelOnly() {
            if (!mIsInitEmoticonPannelOnly) {
                emojis = FaceConversionUtil.getInstace(mActivity).getEmojiLists();
                initEmotionViewPager(mOnPannelOnlyItemClickListener);
                initEmotionPagePoint();
                initEmotionData();
                mIsInitEmoticonPannelOnly = true;
            }
        }

        public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
            mListener = listener;
        }

        private void initEmotionViews(View widget) {

            ll_facechoose = (LinearLayout) widget.findViewById(R.id.ll_facechoose);
            vp_contains = (ViewPager) widget.findViewById(R.id.vp_contains);
            llPagePoint = (LinearLayout) widget.findViewById(R.id.llPagePoint);
        }

        /**
         * Example: 3 emoji lists give 5 pages, with grids at positions 1 to 3 and their adapters
         * at faceAdapters indices 0 to 2.
         */
        private void initEmotionViewPager(AdapterView.OnItemClickListener listener) {
            pageViews = new ArrayList<View>();

            Context context = vp_contains.getContext();

            View nullView1 = new View(context);
            nullView1.setBackgroundColor(Color.TRANSPARENT);
            pageViews.add(nullView1);

            faceAdapters = new ArrayList<FaceAdapter>();
            for (int i = 0; i < emojis.size(); i++) {
                NoScroolGridView gridview = new NoScroolGridView(context);
                // Every adapter gets the reply box's paint, so icon size follows the reply box's
                // text size, even in picker-only mode.
                FaceAdapter adapter = new FaceAdapter(gridview.getContext(),
                        emojis.get(i),replayTextView.getPaint());
                gridview.setAdapter(adapter);
                faceAdapters.add(adapter);
                gridview.setOnItemClickListener(listener);
                gridview.setNumColumns(COLUMNS);
                gridview.setVerticalSpacing(60);
                gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                gridview.setCacheColorHint(000000);
                gridview.setPadding(5, 0, 5, 0);
                gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
                gridview.setBackgroundColor(Color.TRANSPARENT);
                gridview.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                gridview.setGravity(Gravity.CENTER);
                pageViews.add(gridview);
            }

            View nullView2 = new View(context);
            nullView2.setBackgroundColor(Color.TRANSPARENT);
            pageViews.add(nullView2);

            vp_contains.setAdapter(new ViewPagerAdapter(pageViews));
            // Opens on the first grid page. Here current is set directly to adapter index 0
            // instead of waiting for a page-change callback.
            vp_contains.setCurrentItem(1);
            current = 0;

            vp_contains.invalidate();
        }

        /**
         * Adds one dot per page to llPagePoint. The blank pages' dots are hidden, and dot 1 starts
         * highlighted to match the starting position.
         */
        private void initEmotionPagePoint() {
            pointViews = new ArrayList<ImageView>();
            for (int i = 0; i < pageViews.size(); i++) {
                ImageView imageView = new ImageView(ll_facechoose.getContext());
                imageView.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_round_shap_disable);
                LayoutParams layoutParams = new LayoutParams(
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                // Margins and size are raw pixel values, so a dot's size on screen depends on
                // screen density.
                layoutParams.leftMargin = 10;
                layoutParams.rightMargin = 10;
                layoutParams.width = 20;
                layoutParams.height = 20;
                llPagePoint.addView(imageView, layoutParams);
                if (i == 0 || i == pageViews.size() - 1) {
                    imageView.setVisibility(View.GONE);
                }
                if (i == 1) {
                    imageView.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_round_shap_normal);
                }
                pointViews.add(imageView);
            }
        }

        private int current = 0;
        /**
         * Looks up the adapter for the visible page through current; position is an index within
         * that page's grid.
         */
        AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FaceAdapter faceAdapter = faceAdapters.get(current);

                ChatEmoji mChatEmoji = (ChatEmoji) faceAdapter.getItem(position);

                // Delete key: if the character before the cursor is "]" and a "[" comes before it,
                // the whole bracketed token is removed, otherwise one character. Example:
                // "hi[smile]" with the cursor at 9 finds "[" at 2 and deletes 2 to 9, leaving
                // "hi". With the cursor at 0 nothing is deleted.
                if (mChatEmoji.getFaceId() == com.solrotra.busservice.R.drawable.bus_face_del_icon) {
                    int selection = replayTextView.getSelectionStart();
                    String text = replayTextView.getText().toString();
                    if (selection > 0) {
                        String text2 = text.substring(selection - 1, selection);
                        if ("]".equals(text2)) {
                            int start = text.lastIndexOf("[", selection - 1);
                            int end = selection;
                            if (start >= 0) {
                                replayTextView.getText().delete(start, end);
                                return;
                            }
                        }
                        replayTextView.getText().delete(selection - 1, selection);
                    }
                }
                // An item is inserted only if its character string is not empty. The listener is
                // told first, then the span built for that id and text is appended at the end of
                // the box, not at the cursor.
                if (!TextUtils.isEmpty(mChatEmoji.getCharacter())) {
                    if (mListener != null)
                        mListener.onCorpusSelected(mChatEmoji);
                    SpannableString spannableString = FaceConversionUtil.getInstace(mActivity).getFaceSpannableString(mActivity, mChatEmoji.getFaceId(), mChatEmoji.getCharacter(), replayTextView.getPaint());
                    replayTextView.append(spannableString);
                }
            }
        };

        /**
         * Uses the same delete and insert rules as mOnItemClickListener, but edits the caller's
         * EditText, and it reports the id and character string after appending.
         */
        AdapterView.OnItemClickListener mOnPannelOnlyItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FaceAdapter faceAdapter = faceAdapters.get(current);

                ChatEmoji mChatEmoji = (ChatEmoji) faceAdapter.getItem(position);

                if (mChatEmoji.getFaceId() == com.solrotra.busservice.R.drawable.bus_face_del_icon) {
                    int selection = mEmoticonOnlyEditText.getSelectionStart();
                    String text = mEmoticonOnlyEditText.getText().toString();
                    if (selection > 0) {
                        String text2 = text.substring(selection - 1, selection);
                        if ("]".equals(text2)) {
                            int start = text.lastIndexOf("[", selection - 1);
                            int end = selection;
                            if (start >= 0) {
                                mEmoticonOnlyEditText.getText().delete(start, end);
                                return;
                            }
                        }
                        mEmoticonOnlyEditText.getText().delete(selection - 1, selection);
                    }
                }
                if (!TextUtils.isEmpty(mChatEmoji.getCharacter())) {

                    int faceId = mChatEmoji.getFaceId();
                    String faceName = mChatEmoji.getCharacter();
                    SpannableString spannableString = FaceConversionUtil.getInstace(mActivity).getFaceSpannableString(mActivity, faceId, faceName, mEmoticonOnlyEditText.getPaint());

                    mEmoticonOnlyEditText.append(spannableString);
                    // 表情被点击了
                    if (mOnEmoticonClickListener != null) {
                        mOnEmoticonClickListener.onEmoticonClick(faceId, faceName);
                    }
                }
            }
        };

        private void initEmotionData() {
            vp_contains.setOnPageChangeListener(new OnPageChangeListener() {
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int arg0) {
                    // Pager position p maps to adapter p-1 because of the leading blank page.
                    current = arg0 - 1;
                    draw_Point(arg0);
                    // Landing on a blank end page bounces back to the nearest grid page. Example
                    // with 3 grids (5 pages): 0 jumps to 1 and 4 jumps to 3. The nested
                    // setCurrentItem fires onPageSelected again, which resets current for the grid
                    // page.
                    if (arg0 == pointViews.size() - 1 || arg0 == 0) {
                        if (arg0 == 0) {
                            vp_contains.setCurrentItem(arg0 + 1);
                            pointViews.get(1).setBackgroundResource(com.solrotra.busservice.R.drawable.bus_round_shap_normal);
                        } else {
                            vp_contains.setCurrentItem(arg0 - 1);
                            pointViews.get(arg0 - 1).setBackgroundResource(com.solrotra.busservice.R.drawable.bus_round_shap_normal);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        }

        /**
         * Highlights only the dot at index and greys every other dot from index 1 up. An index of
         * 0 leaves every visible dot grey.
         */
        public void draw_Point(int index) {
            for (int i = 1; i < pointViews.size(); i++) {
                if (index == i) {
                    pointViews.get(i).setBackgroundResource(com.solrotra.busservice.R.drawable.bus_round_shap_normal);
                } else {
                    pointViews.get(i).setBackgroundResource(com.solrotra.busservice.R.drawable.bus_round_shap_disable);
                }
            }
        }

        /**
         * Called with the untrimmed reply once it has passed the blank and length checks.
         */
        public interface OnReplayListener {
            void onReplay(String content);
        }

        /**
         * In reply mode, onCorpusSelected is called just before a picked emoticon is appended to
         * the reply box.
         */
        public interface OnCorpusSelectedListener {
            void onCorpusSelected(ChatEmoji emoji);

            void onCorpusDeleted();
        }

        public void setOnEmoticonClickListener(OnEmoticonClickListener listener) {
            mOnEmoticonClickListener = listener;
        }

        /**
         * Receives the face id and character string of each emoticon picked in picker-only mode.
         */
        public interface OnEmoticonClickListener {
            void onEmoticonClick(int n, String str);
        }

        /**
         * 仅仅是显示表情
         * @param editText
         * @param listener
         */
        public void showEmoticonPannelOnly(EditText editText,
                                           OnEmoticonClickListener listener) {
            // A null EditText makes the call do nothing. Otherwise the reply row is hidden, the
            // picker is built once with the picker-only listener and shown, and no keyboard is
            // requested.
            if (editText != null) {
                mEmoticonOnlyEditText = editText;
                mOnEmoticonClickListener = listener;
                topLayout.setVisibility(View.GONE);
                ll_facechoose.setVisibility(View.VISIBLE);
                View view = mActivity.getWindow().getDecorView();
                initEmoticonPannelOnly();
                showAtLocation(view, Gravity.BOTTOM, 0, 0);
            }
        }
    }
