/*
 * Renders a user's talks as list rows: title, content with emoticons, formatted time, a source
 * line, a face and name, up to three images, and a reply section handled by MyCommentReply. The
 * comment button, or a reply row clicked through mReplyListener, stores the talk and the user
 * being replied to in shared fields, then opens an EmoticonEditorPopWnd. When the text is
 * submitted, mOnReplayListener calls doReplay. doReplay posts the comment through InterfaceFunc
 * and, on success, builds a Comment from the stored fields and passes it to
 * MyCommentActivity.addComment. Because the editor and the server reply both read the stored
 * fields, those fields must be set before showReplayView runs.
 */
package com.solrotra.busservice.controller.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.base.ui.view.CircleImageView;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.StringUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.activity.PreviewPhotoActivity;
import com.solrotra.busservice.controller.activity.my_comment.MyCommentActivity;
import com.solrotra.busservice.controller.activity.my_comment.MyCommentReply;
import com.solrotra.busservice.controller.popup.emoticon.EmoticonEditorPopWnd;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.login.Login;
import com.solrotra.busservice.model.server_model.user_center.Comment;
import com.solrotra.busservice.model.server_model.user_center.Img;
import com.solrotra.busservice.model.server_model.user_center.Talk;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyCommentAdapter extends BaseAdapter {
  private LayoutInflater mInflater;
  /**
   * Starts empty, so passing a null list to the constructor still gives a count of zero.
   */
  private ArrayList<Talk> mTalks = new ArrayList<Talk>();

  /**
   * Cached child views of one row. commentReply is created once for each inflated row and is bound
   * again to each talk that row shows.
   */
  public static class ViewHolder {
    public CircleImageView userFace;
    public TextView userName;
    public TextView from;
    public TextView title;
    public TextView timeTextView;
    public TextView deleteTextView;
    public TextView content;
    public LinearLayout imageLayout;
    public ImageView commentBtn;
    public ImageView imageView1;
    public ImageView imageView2;
    public ImageView imageView3;
    public ImageView imageViewTip;
    public ListView listView;
    public MyCommentReply commentReply;
  }

  public MyCommentAdapter(MyCommentActivity activity, ArrayList<Talk> talks) {
    mActivity = activity;

    mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    if (talks != null) {
      mTalks = talks;
    }
  }

  @Override
  public int getCount() {
    return mTalks.size();
  }

  @Override
  public Object getItem(int position) {
    return mTalks.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Talk talk = mTalks.get(position);
    ViewHolder holder;
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.bus_listview_my_comment_item, null);

      holder = new ViewHolder();
      holder.userFace = (CircleImageView) convertView.findViewById(R.id.userFace);
      holder.userName = (TextView) convertView.findViewById(R.id.userName);
      holder.from = (TextView) convertView.findViewById(R.id.from);
      holder.title = (TextView) convertView.findViewById(R.id.title);
      holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
      holder.deleteTextView = (TextView) convertView.findViewById(R.id.deleteTextView);
      holder.content = (TextView) convertView.findViewById(R.id.content);
      holder.commentBtn = (ImageView) convertView.findViewById(R.id.commentBtn);
      holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.imageLayout);
      holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
      holder.imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
      holder.imageView3 = (ImageView) convertView.findViewById(R.id.imageView3);
      holder.imageViewTip = (ImageView) convertView.findViewById(R.id.imageViewTip);

      LinearLayout replyLayout = (LinearLayout) convertView.findViewById(R.id.replyLayout);
      holder.commentReply = new MyCommentReply(mActivity, replyLayout);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // All three image slots are hidden first so a recycled row does not keep images from its
    // previous talk. The blocks below reveal only as many slots as this talk has images.
    holder.imageView1.setVisibility(View.INVISIBLE);
    holder.imageView2.setVisibility(View.INVISIBLE);
    holder.imageView3.setVisibility(View.INVISIBLE);

    String title = talk.getTitle();
    holder.title.setText(title);

    String contentStr = talk.getContent();
    // Turns the content into a SpannableString built with the content view's paint, so the text
    // can carry emoticon spans.
    SpannableString spanStr = UIUtil.getEmoticonString(contentStr, holder.content.getPaint());
    holder.content.setText(spanStr);

    String time = talk.getTime();
    time = StringUtil.formatTimeMDHS(time);
    holder.timeTextView.setText(time);

    // getComments must not return null. An empty list hides the reply tip icon.
    ArrayList<Comment> comments = talk.getComments();
    if (comments.size() == 0) {
      holder.imageViewTip.setVisibility(View.GONE);
    } else {
      holder.imageViewTip.setVisibility(View.VISIBLE);
    }

    // The reply section is bound to this talk, and clicks on its replies go to mReplyListener,
    // which opens the reply editor.
    holder.commentReply.setComments(talk);
    holder.commentReply.setOnClickToReply(mReplyListener);

    // Builds the source line. For example, sname "12", a stype name S and ttname T give
    // "来自：【12S】【T】".
    String fromString = "来自：【" + talk.getSname();
    String stype = talk.getStype();
    String stypeName = StringUtil.getStypeName(stype);
    fromString += stypeName + "】";
    fromString += "【" + talk.getTtname() + "】";
    holder.from.setText(fromString);

    // The name and face come from the logged-in user in DataManager, not from the talk. The name
    // is the real name followed by the user id, and an empty face URL falls back to the default
    // head image.
    Login login = DataManager.self().getLoginData();

    String user_id = DataManager.self().getUserId();
    String img_root_url = login.getImage_root_url();
    String real_name = login.getReal_name();
    String url = AppHelper.getUserFaceFullURL();
    holder.userName.setText(real_name + user_id);
    if (url == null || url.equals("")) {
      holder.userFace.setImageResource(R.drawable.head3_img);
    } else {
      AppHelper.setNetworkImage(url, holder.userFace, R.drawable.head3_img);
    }

    // getImgs must not return null. Each URL is the login's image root joined to the image path;
    // it is loaded at 200 by 200 and kept in the view's tag for imgClickListener. For example, two
    // images fill slots one and two and leave the third hidden; images beyond the third are not
    // shown.
    ArrayList<Img> imageList = talk.getImgs();
    if (imageList.size() == 0) {
      holder.imageLayout.setVisibility(View.GONE);
    } else {
      holder.imageLayout.setVisibility(View.VISIBLE);

      if (imageList.size() > 0) {
        holder.imageView1.setVisibility(View.VISIBLE);

        Img img = imageList.get(0);
        String img_url = img_root_url + img.getImg_url();
        AppHelper.setNetworkImage(img_url, holder.imageView1,
            com.solrotra.busservice.R.drawable.bus_ic_image_loading,
            com.solrotra.busservice.R.drawable.bus_ic_image_load_error, 200, 200);
        holder.imageView1.setTag(img_url);
        holder.imageView1.setOnClickListener(imgClickListener);
      }

      if (imageList.size() > 1) {
        holder.imageView2.setVisibility(View.VISIBLE);

        Img img = imageList.get(1);
        String img_url = img_root_url + img.getImg_url();
        AppHelper.setNetworkImage(img_url, holder.imageView2,
            com.solrotra.busservice.R.drawable.bus_ic_image_loading,
            com.solrotra.busservice.R.drawable.bus_ic_image_load_error, 200, 200);
        holder.imageView2.setTag(img_url);
        holder.imageView2.setOnClickListener(imgClickListener);
      }

      if (imageList.size() > 2) {
        holder.imageView3.setVisibility(View.VISIBLE);

        Img img = imageList.get(2);
        String img_url = img_root_url + img.getImg_url();
        AppHelper.setNetworkImage(img_url, holder.imageView3,
            com.solrotra.busservice.R.drawable.bus_ic_image_loading,
            com.solrotra.busservice.R.drawable.bus_ic_image_load_error, 200, 200);
        holder.imageView3.setTag(img_url);
        holder.imageView3.setOnClickListener(imgClickListener);
      }

    }

    // The talk is kept in the button's tag so the click reads this row's current talk. If
    // AppHelper.isCanPostTalk is false, a dialog refuses the click. Otherwise the talk's author
    // becomes the reply target before the editor opens.
    holder.commentBtn.setTag(talk);
    holder.commentBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!AppHelper.isCanPostTalk()) {
          AppHelper.showMessageDialog(mActivity, "提示", "你沒有权限评论，请联系管理员");
          return;
        }
        Talk talk = (Talk) v.getTag();
        mReplyToTalk = talk;

        mReplayToUserId = talk.getUid();
        mReplayToUserName = talk.getReal_name();

        showReplayView();
      }
    });

    // The talk is stored in the tag so the listener reads this row's current talk at click time.
    holder.deleteTextView.setTag(talk);
    holder.deleteTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Talk talk = (Talk) v.getTag();
        String tid = talk.getTid();
      }
    });

    return convertView;
  }

  /**
   * Set once in the constructor. It serves as the context for reply sections, dialogs, popups and
   * photo preview, and it receives new comments through addComment.
   */
  MyCommentActivity mActivity;

  /**
   * A single listener is shared by all image views. It relies on the full image URL that getView
   * stores as each view's tag.
   */
  private View.OnClickListener imgClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      String imgUrl = v.getTag().toString();
      PreviewPhotoActivity.show(mActivity, imgUrl);
    }
  };

  /**
   * Opens a new editor on every call. The hint is the plain comment text unless the target user is
   * not the logged-in user and has a name; then it reads 回复 plus that name. getUserId must not
   * return null here.
   */
  private void showReplayView() {

    EmoticonEditorPopWnd replayPopWnd = new EmoticonEditorPopWnd(mActivity);
    replayPopWnd.setHint("评论");

    String user_id = DataManager.self().getUserId();
    boolean isSelf = user_id.equals(mReplayToUserId);
    if (!isSelf && mReplayToUserName != null) {
      replayPopWnd.setHint("回复" + mReplayToUserName);
    }

    replayPopWnd.setOnReplayListener(mOnReplayListener);
    replayPopWnd.show();
  }

  ///
  /// 处理回复列表
  ///
  MyCommentReply.OnClickToReplyListener mReplyListener = new MyCommentReply.OnClickToReplyListener() {
    // Called from a reply row with the talk and the user being replied to, and stores them as the
    // target in the same way the comment button does.
    @Override
    public void onClick(Talk talk, String replay_to_id, String replay_to_name) {
      mReplyToTalk = talk;

      mReplayToUserId = replay_to_id;
      mReplayToUserName = replay_to_name;

      showReplayView();
    }
  };

  /**
   * On submit, uses whatever talk was stored at click time, so mReplyToTalk must be set before the
   * editor is shown.
   */
  EmoticonEditorPopWnd.OnReplayListener mOnReplayListener = new EmoticonEditorPopWnd.OnReplayListener() {
    @Override
    public void onReplay(String content) {
      String tid = mReplyToTalk.getTid();
      doReplay(tid, content);
    }
  };

  /**
   * Reply state shared between the click handlers and the server callback. It is written before
   * the editor opens and read again when the response arrives, rather than captured when the post
   * is sent.
   */
  private Talk mReplyToTalk;
  private String mReplayComtent;
  private String mReplayToUserId;
  private String mReplayToUserName;
  private String mReplayToTid;

  private void doReplay(String tid, String content) {
    String user_id = DataManager.self().getUserId();
    if (user_id.equals(mReplayToUserId)) {
      mReplayToTid = null;
    }

    mReplayToTid = tid;
    mReplayComtent = content;
    // Posts the talk id, target user id and text. On failure, the server message is shown as a
    // toast. On success, the response's D object supplies cid and time for a local Comment from
    // the logged-in user to the target, which is handed to the activity under the talk id. JSON
    // errors are logged and reported, not rethrown.
    InterfaceFunc.postTalkComment(tid, mReplayToUserId, content,
        new IServer.OnServerCallback() {
          @Override
          public void onReturn(IServer server, JSONObject jsRespone) {
            if (!server.getSucc()) {
              UIUtil.showToastShort(server.getMessage());
            } else {
              try {
                JSONObject data = jsRespone.getJSONObject("D");
                String cid = data.getString("cid");
                String time = data.getString("time");

                Login login = DataManager.self().getLoginData();
                String user_name = login.getReal_name();
                String user_image = login.getUser_image();
                Comment comment = new Comment();
                comment.setCid(cid);
                comment.setTime(time);
                comment.setFrom_id(DataManager.self().getUserId());
                comment.setFrom_name(user_name);
                comment.setTo_id(mReplayToUserId);
                comment.setTo_name(mReplayToUserName);
                comment.setContent(mReplayComtent);
                comment.setFrom_user_image(user_image);

                mActivity.addComment(mReplayToTid, comment);
              } catch (Exception ex) {
                LogUtil.logAndReport(MyCommentAdapter.class.getName(), ex);
              }
            }
          }
        });
  }
}
