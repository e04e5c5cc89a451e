/*
 * Runs a one-to-one chat screen between the signed-in user (uid) and target_uid, showing server
 * history and the user's own text or image messages in one ListView. History arrives page by page
 * from getLetterList into chartDataArrayList. daoxu then reverses it into tmpChartDataArrayList,
 * chartDataList is pointed at that list, and chartDataList is cached under a key built from both
 * user ids. The adapter renders only chartDataList. Each send adds a row marked as sending to both
 * lists, posts to sendPm, and lets the response handler turn that row into sent or failed and save
 * the cache again. The inherited errorCode and jsonObject fields are written by every request
 * handler here, so each onFinish reads whatever value was last stored.
 */
package com.zaldemex.beautician.ui.home.customer.chart;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.support.config.Constants;
import com.zaldemex.beautician.ui.base.FootUpdate;
import com.zaldemex.beautician.ui.base.activity.BaseActivity;
import com.zaldemex.beautician.ui.base.activity.BaseStatusBarActivity;
import com.zaldemex.beautician.ui.home.customer.chart.bean.ChartData;
import com.zaldemex.beautician.ui.home.customer.chart.bean.ChartDataList;
import com.zaldemex.beautician.ui.photopick.ImageInfo;
import com.zaldemex.beautician.ui.photopick.ImagePagerActivity_;
import com.zaldemex.beautician.ui.photopick.PhotoOperate;
import com.zaldemex.beautician.ui.photopick.PhotoPickActivity;
import com.zaldemex.beautician.ui.view.enter.EmojiFragment;
import com.zaldemex.beautician.ui.view.enter.EnterEmojiLayout;
import com.zaldemex.beautician.ui.view.enter.EnterLayout;
import com.zaldemex.beautician.ui.view.enter.EnterLayoutAnimSupportContainer;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.PictureUtil;
import com.zaldemex.beautician.util.SmileUtils;
import com.zaldemex.beautician.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美容师和用户聊天界面
 */
@EActivity(R.layout.ui_beautician_chart)
public class BeauticianChartActivity extends BaseStatusBarActivity implements
        EnterLayoutAnimSupportContainer.OnEnterLayoutBottomMarginChanagedCallBack, EmojiFragment.EnterEmojiLayout,
        FootUpdate.LoadMore {

    /**
     * 去相册选择照片
     */
    public static final int RESULT_REQUEST_PICK_PHOTO = 1003;

    /**
     * 去相机拍照照片返回
     */
    public static final int RESULT_REQUEST_PHOTO = 1005;

    /***
     * 从相册和相机获取返回的图片的最大数量限制
     */
    public static final int PHOTO_MAX_COUNT = 1;

    /**
     * Set before a page is merged. It is 0 for page 1, otherwise the old row count minus one.
     * onFinish uses it to choose between jumping to the bottom and keeping the view near the rows
     * shown before.
     */
    private int mLastPostion = 0;  //请求之前的最后一个位置
    /**
     * 图片或信息列表
     */
    @ViewById
    ListView listView;

    @ViewById
    ImageView mBack;  //返回按钮

    @ViewById
    TextView mTitle;  //标题标题

    EnterEmojiLayout mEnterLayout;

    /**
     * Bottom margin of the input area that onChanage treats, together with 0, as a settled state
     * that calls for jumping to the newest row.
     */
    private int minBottom = Global.dpToPx(200);  //键盘显示时最小的bottom距离
    public static ImageSize mSize;

    /**
     * Page requested next from getLetterList. loadMore raises it, and a failed load lowers it
     * again by one.
     */
    private int p = 1;   //页码
    /**
     * Total page count reported by the last successful load. upLoadFooter compares it with p to
     * decide whether more pages remain.
     */
    private int pages = 1;   //总页码

    /**
     * The adapter reads only this object, and the cache saves it. Every update re-points its list
     * at tmpChartDataArrayList before calling notifyDataSetChanged.
     */
    private ChartDataList chartDataList = new ChartDataList();

    /**
     * Kept in the reverse of display order. Later server pages are appended at the end, and local
     * sends are inserted at index 0, so after daoxu they land last, at the bottom of the screen.
     */
    private List<ChartData> chartDataArrayList = new ArrayList<ChartData>();  //用于复制网络请求数据（含本地已发送的消息）
    /**
     * Display-order list, oldest row first, newest last. Local sends are appended here directly,
     * and daoxu rebuilds it from chartDataArrayList on each successful load.
     */
    private List<ChartData> tmpChartDataArrayList = new ArrayList<ChartData>(); //用于调整位置
    /**
     * Avatar URL taken from the list response. It is stamped on locally created rows, which then
     * show it on the user's own side until the list reloads.
     */
    private String beautician_face = "";

    /**
     * Every row inflates the same layout, which holds both a left (other party) side and a right
     * (own) side. getView shows one side and hides every view of the other, so a recycled row
     * never keeps stale views from its previous message.
     */
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // Row count follows chartDataList, so the list changes only after setChartDataList and
            // notifyDataSetChanged.
            return chartDataList.getChartDataList().size();
        }

        @Override
        public Object getItem(int position) {
            return chartDataList.getChartDataList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are looked up once per inflated row and kept in a ViewHolder tag. Recycled
            // rows reuse those references.
            if (convertView == null) {
                int res = R.layout.message_list_list_item_right;
                convertView = mInflater.inflate(res, parent, false);
                holder = new ViewHolder();
                holder.icon = (CircleImageView) convertView.findViewById(R.id.icon);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.mLeftIcon = (CircleImageView) convertView.findViewById(R.id.mLeftIcon);
                holder.mLeftLinearLayout = (LinearLayout) convertView.findViewById(R.id.mLeftLinearLayout);
                holder.mLeftImg = (ImageView) convertView.findViewById(R.id.mLeftImg);
                holder.mLeftMessage = (TextView) convertView.findViewById(R.id.mLeftMessage);
                holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                holder.mImg = (ImageView) convertView.findViewById(R.id.mImg);
                holder.mMessage = (TextView) convertView.findViewById(R.id.mMessage);
                holder.resend = (TextView) convertView.findViewById(R.id.resend);
                holder.sending = (ProgressBar) convertView.findViewById(R.id.sending);
                holder.mIconLayout = (RelativeLayout) convertView.findViewById(R.id.mIconLayout);
                holder.mLeftIconLayout = (RelativeLayout) convertView.findViewById(R.id.mLeftIconLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //显示一侧
            boolean isLeft;
            // A row goes on the left only when its uid equals target_uid. Every other uid,
            // including rows created locally with the user's own uid, goes on the right.
            if (chartDataList.getChartDataList().get(position).getUid().equals(target_uid)) {
                isLeft = true;
            } else
                isLeft = false;

            Logger.e("isLeft===>" + isLeft);
            // The message time is passed through StringUtils.timestamp2Date. Local rows carry
            // StringUtils.getCurrentTime until a successful send replaces it with the server's
            // time.
            holder.time.setText(StringUtils.timestamp2Date(chartDataList.getChartDataList().get(position).getTime()));

            if (isLeft) {
                holder.mLeftIconLayout.setVisibility(View.VISIBLE);

                //头像
                iconfromNetwork(holder.mLeftIcon, chartDataList.getChartDataList().get(position).getFace());

                //内容
                holder.mLeftLinearLayout.setVisibility(View.VISIBLE);
                // Type "1" is text and any other type is drawn as an image. For an image row, the
                // content holds the image address instead of the text.
                if (chartDataList.getChartDataList().get(position).getType().equals("1")) { //文字信息
                    holder.mLeftMessage.setVisibility(View.VISIBLE);
                    holder.mLeftImg.setVisibility(View.GONE);
                    holder.mLeftMessage.setText(SmileUtils.getSmiledText(BaseActivity.activity, chartDataList.getChartDataList().get(position).getContent()));
                } else {  //图片
                    holder.mLeftMessage.setVisibility(View.GONE);
                    holder.mLeftImg.setVisibility(View.VISIBLE);
                    iconfromNetwork(holder.mLeftImg, chartDataList.getChartDataList().get(position).getContent());
                }
                // Hides every right-side view so a recycled right-hand row does not show through
                // on a left-hand message.
                holder.mIconLayout.setVisibility(View.GONE);
                holder.linearLayout.setVisibility(View.GONE);
                holder.mImg.setVisibility(View.GONE);
                holder.mMessage.setVisibility(View.GONE);
                holder.resend.setVisibility(View.GONE);
                holder.sending.setVisibility(View.GONE);

            } else {
                //头像
                holder.mIconLayout.setVisibility(View.VISIBLE);
                //内容
                holder.linearLayout.setVisibility(View.VISIBLE);
                // These two are set visible and then one is hidden again by the type check below,
                // which decides the final state.
                holder.mImg.setVisibility(View.VISIBLE);
                holder.mMessage.setVisibility(View.VISIBLE);
                holder.resend.setVisibility(View.GONE);
                holder.sending.setVisibility(View.GONE);

                // The own-side avatar comes from the row's face field. Local rows use
                // beautician_face, so it stays empty until the first successful list load.
                iconfromNetwork(holder.icon, chartDataList.getChartDataList().get(position).getFace());
                if (chartDataList.getChartDataList().get(position).getType().equals("1")) { //文字信息
                    holder.mMessage.setVisibility(View.VISIBLE);
                    holder.mImg.setVisibility(View.GONE);
                    holder.mMessage.setText(SmileUtils.getSmiledText(BaseActivity.activity, chartDataList.getChartDataList().get(position).getContent()));
                } else {  //图片
                    holder.mMessage.setVisibility(View.GONE);
                    holder.mImg.setVisibility(View.VISIBLE);
                    if (chartDataList.getChartDataList().get(position).getContent().startsWith("file://")) {
                        final ViewHolder itemHolder = holder;
                        ImageLoader.getInstance().loadImage(
                                chartDataList.getChartDataList().get(position).getContent(), mSize,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view,
                                                                  Bitmap loadedImage) {
                                        itemHolder.mImg.setImageBitmap(loadedImage);
                                    }
                                });
                    } else {
                        iconfromNetwork(holder.mImg, chartDataList.getChartDataList().get(position).getContent());
                    }
                }

                // The two flags below are set by the send handlers. Sending shows the spinner, and
                // failure shows the resend label; both are hidden while neither flag is set.
                if (chartDataList.getChartDataList().get(position).getIsSending()) {  //正在发送过程中
                    holder.sending.setVisibility(View.VISIBLE);
                } else {
                    holder.sending.setVisibility(View.GONE);
                }
                if (chartDataList.getChartDataList().get(position).getIsSendFail()) {  //发送失败
                    holder.resend.setVisibility(View.VISIBLE);
                } else {
                    holder.resend.setVisibility(View.GONE);
                }
                holder.mLeftIconLayout.setVisibility(View.GONE);
                holder.mLeftLinearLayout.setVisibility(View.GONE);
                holder.mLeftMessage.setVisibility(View.GONE);
                holder.mLeftImg.setVisibility(View.GONE);
            }
            // Listeners are re-bound on each getView call because they capture this row's
            // position. Tapping either image opens ImagePagerActivity_ with a one-item list at
            // index 0 and deletion turned off.
            holder.mLeftImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> imageUrls = new ArrayList<>();
                    imageUrls.add(chartDataList.getChartDataList().get(position).getContent());
                    Intent intent = new Intent(BaseActivity.activity, ImagePagerActivity_.class);
                    intent.putStringArrayListExtra("imageUrls", imageUrls);
                    intent.putExtra("position", 0);
                    intent.putExtra("isDelete", false);
                    Global.startNewActivity(BaseActivity.activity, intent);
                }
            });
            holder.mImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> imageUrls = new ArrayList<>();
                    imageUrls.add(chartDataList.getChartDataList().get(position).getContent());
                    Intent intent = new Intent(BaseActivity.activity, ImagePagerActivity_.class);
                    intent.putStringArrayListExtra("imageUrls", imageUrls);
                    intent.putExtra("position", 0);
                    intent.putExtra("isDelete", false);
                    Global.startNewActivity(BaseActivity.activity, intent);
                }
            });
            return convertView;
        }

        // Caches the child views of one row so getView can switch visibility and content without
        // looking them up again.
        class ViewHolder {
            CircleImageView icon;
            CircleImageView mLeftIcon;
            RelativeLayout mIconLayout;
            LinearLayout mLeftLinearLayout;
            RelativeLayout mLeftIconLayout;
            ImageView mLeftImg;
            TextView mLeftMessage;
            TextView time;
            LinearLayout linearLayout;  //右侧命名
            ImageView mImg;
            TextView mMessage;
            TextView resend;
            ProgressBar sending;
        }

    };


    /***
     * 发送文字消息
     */
    View.OnClickListener mOnClickSendText = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The typed content goes through SmileUtils.transmitToSmile before the empty check, so
            // an empty input sends nothing and creates no row.
            String s = SmileUtils.transmitToSmile(mEnterLayout.getContent());  //转成表情
            Logger.e("发送的消息===>" + s);
            if (!s.isEmpty()) {
                ChartData chartData = new ChartData();
                chartData.setContent(s);
                chartData.setNickname("");
                chartData.setFace(beautician_face);
                // Role "2", empty size fields, the local time and the sending flag mark this as a
                // provisional row until the response handler updates it.
                chartData.setTime(StringUtils.getCurrentTime());
                chartData.setUid(uid);
                chartData.setRole("2");
                chartData.setType("1");  //文字
                chartData.setWidth("");
                chartData.setHeight("");
                chartData.setIsSending(true);
                chartData.setIsSendFail(false);
                // The row is shown and cached before the request starts, so it stays visible with
                // a spinner even if the response never arrives.
                tmpChartDataArrayList.add(chartData);
                chartDataArrayList.add(0, chartData);  //也放进已载入的记录，翻页重排时不丢
                chartDataList.setChartDataList(tmpChartDataArrayList);
                appContext.saveObject(chartDataList, Constants.getBeauticianCharList(uid, target_uid));
                adapter.notifyDataSetChanged();
                mEnterLayout.clearContent();
                // Selecting at the row count scrolls to the newest row at the bottom.
                listView.setSelection(chartDataList.getChartDataList().size());
                // The request carries device and client fields along with the sender uid and key,
                // type "1" for text, the converted content and the receiver.
                AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                params.put("visitor", Global.getClientType());
                params.put("unique_id", Global.getDriverId(BaseActivity.activity));
                params.put("client", Global.getDriverName());
                params.put("rate", Global.screenRate(BaseActivity.activity) + "");
                params.put("app_type", "3");
                params.put("uid", uid);
                params.put("key", key);
                params.put("type", "1");
                params.put("content", s);
                params.put("receiveUid", target_uid);

                asyncHttpClient.post("https://api.salonchat.example/v2/Letter/sendPm", params, new AsyncHttpResponseHandler() {

                    // These fields echo the server's copy of the message. Because the local uid
                    // field hides the activity's uid, onFinish refers to
                    // BeauticianChartActivity.this.uid when building the cache key.
                    String content = "";
                    String nickname = "";
                    String face = "";
                    String time = "";
                    String role = "";
                    String uid = "";
                    String type = "";

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Logger.e("发送消息的数据：" + new String(responseBody));
                        try {
                            jsonObject = new JSONObject(new String(responseBody));
                            // Non-zero server codes store the message text in msg for
                            // showErrorMsg. A body that does not parse as JSON is treated like a
                            // network failure, code 1.
                            errorCode = jsonObject.getInt("error");
                            if (errorCode != 0) {
                                msg = jsonObject.getString("msg");
                            } else {
                                JSONObject data = jsonObject.getJSONObject("data");
                                content = data.getString("content");
                                nickname = data.getString("nickname");
                                face = data.getString("face");
                                time = data.getString("time");
                                role = data.getString("role");
                                uid = data.getString("uid");
                                type = data.getString("type");
                            }
                        } catch (JSONException e) {
                            Global.errorLog(e);
                            errorCode = 1;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        errorCode = 1;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        showProgressBar(false);
                        // Every branch clears the sending flag and saves the cache again. Only
                        // code 0 keeps the row as sent and copies the server time onto it; code 1
                        // shows a connection toast, and any other code goes to showErrorMsg.
                        if (errorCode == 1) {
                            showBottomToast(getString(R.string.connect_service_fail));
                            chartData.setIsSendFail(true);
                            chartData.setIsSending(false);
                            chartDataList.setChartDataList(tmpChartDataArrayList);
                            appContext.saveObject(chartDataList, Constants.getBeauticianCharList(BeauticianChartActivity.this.uid, target_uid));
                            adapter.notifyDataSetChanged();
                        } else if (errorCode == 0) {  //请求成功，显示数据
                            chartData.setTime(time);
                            chartData.setIsSendFail(false);
                            chartData.setIsSending(false);
                            chartDataList.setChartDataList(tmpChartDataArrayList);
                            appContext.saveObject(chartDataList, Constants.getBeauticianCharList(BeauticianChartActivity.this.uid, target_uid));
                            adapter.notifyDataSetChanged();
                        } else {
                            showErrorMsg(errorCode, jsonObject);
                            chartData.setIsSendFail(true);
                            chartData.setIsSending(false);
                            chartDataList.setChartDataList(tmpChartDataArrayList);
                            appContext.saveObject(chartDataList, Constants.getBeauticianCharList(BeauticianChartActivity.this.uid, target_uid));
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    };

    private String title = "";
    /**
     * Other party's id. It drives the left/right split in the adapter, the cache key and the
     * receiver of each send.
     */
    private String target_uid = "";  //被聊天用户id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Title and target_uid come from the launching Intent.
        title = getIntent().getStringExtra("title");
        target_uid = getIntent().getStringExtra("target_uid");

        // When a cached conversation exists for this uid and target pair, it is shown at once. Its
        // rows are also seeded into tmpChartDataArrayList so that sends made before the first load
        // finishes are appended after them.
        if (appContext.isReadDataCache(Constants.getBeauticianCharList(uid, target_uid))) {
            chartDataList = (ChartDataList) appContext.readObject(Constants.getBeauticianCharList(uid, target_uid));
            tmpChartDataArrayList.addAll(chartDataList.getChartDataList());  //发送前未载入时，新消息接在缓存记录之后
        }
    }

    @AfterViews
    protected void init() {
        mTitle.setText(title);
        mBack.setOnClickListener(onClickBack);

        // The paging footer is attached to the head of the list because older messages are loaded
        // above the current ones.
        mFootUpdate.initToHead(listView, mInflater, this);
        mEnterLayout = new EnterEmojiLayout(this, mOnClickSendText);
        // The layout's send view opens the photo picker. Text sending is handed to the layout
        // through its constructor.
        mEnterLayout.send.setOnClickListener(onClickSendImage);

        listView.setAdapter(adapter);
        listView.setSelection(chartDataList.getChartDataList().size());
        listView.setOnScrollListener(new LvScrollEvent());
        // Tracks the list height between layouts. The field starts at 0, so the first layout never
        // jumps. After that, a shrink such as a keyboard opening, for example from 1200 to 700 px,
        // scrolls to the newest row.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            int last;

            @Override
            public void onGlobalLayout() {
                int current = listView.getHeight();
                if (last > current) {
                    listView.setSelection(chartDataList.getChartDataList().size());
                }
                last = current;
            }

        });

        // The first page is requested after the cached rows, if any, are already on screen.
        upLoadMessage();
    }

    private void upLoadMessage() {

        // getConstant supplies the common query prefix, followed by target_uid and the page number
        // p.
        String requestUrl = "https://api.salonchat.example/v2/Letter/getLetterList" +
                getConstant() + "target_uid=" + target_uid + "&p=" + p;
        Logger.e("获取消息请求地址:" + requestUrl);

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(requestUrl, null, new AsyncHttpResponseHandler() {

            // This field shadows the inherited jsonObject, so showErrorMsg in onFinish receives
            // this request's parsed body.
            JSONObject jsonObject = null;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("获取消息数据：" + new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // The error code is read as a string and then parsed, unlike the send
                    // handlers, which read it as an int.
                    errorCode = Integer.parseInt(jsonObject.getString("error"));
                    if (errorCode == 0) {  //请求成功，显示数据
                        pages = jsonObject.getInt("pages");
                        beautician_face = jsonObject.getString("face");
                        JSONArray pmList = jsonObject.getJSONArray("pmList");
                        // Page 1 discards all accumulated rows and any local sends held in
                        // chartDataArrayList. Later pages record the old row count minus one
                        // before appending older rows.
                        if (p == 1) {
                            chartDataArrayList.clear();
                            mLastPostion = 0;
                        } else
                            mLastPostion = chartDataList.getChartDataList().size() - 1;
                        // An empty page sets mNoMore, and a non-empty one clears it. upLoadFooter
                        // can still set mNoMore again when p has reached pages.
                        if (pmList.length() > 0) {
                            mNoMore = false;
                            for (int i = 0; i < pmList.length(); i++) {
                                JSONObject jsonObject = pmList.getJSONObject(i);
                                ChartData chartData = new ChartData();
                                chartData.setContent(jsonObject.getString("content"));
                                chartData.setNickname(jsonObject.getString("nickname"));
                                chartData.setFace(jsonObject.getString("face"));
                                chartData.setTime(jsonObject.getString("time"));
                                chartData.setUid(jsonObject.getString("uid"));
                                chartData.setRole(jsonObject.getString("role"));
                                chartData.setType(jsonObject.getString("type"));
                                chartData.setWidth(jsonObject.getString("width"));
                                chartData.setHeight(jsonObject.getString("height"));
                                chartData.setIsSending(false);
                                chartData.setIsSendFail(false);
                                chartDataArrayList.add(chartData);
                            }
                        } else
                            mNoMore = true;
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    errorCode = 1;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                errorCode = 1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Only on success is the display list rebuilt and cached. On page 1 the view jumps
                // to the bottom; otherwise selection is new size minus mLastPostion, for example
                // 20 old rows give mLastPostion 19, and 40 rows after the merge give selection 21,
                // near the rows shown before.
                if (errorCode == 0) {  //请求成功，显示数据
                    daoxu();
                    chartDataList.setChartDataList(tmpChartDataArrayList);
                    appContext.saveObject(chartDataList, Constants.getBeauticianCharList(uid, target_uid));
                    adapter.notifyDataSetChanged();
                    if (mLastPostion == 0)
                        listView.setSelection(chartDataList.getChartDataList().size());
                    else
                        listView.setSelection(chartDataList.getChartDataList().size() - mLastPostion);
                } else if (errorCode == 1) {
                    // Undoing the increment from loadMore lets the next attempt request the same
                    // page again.
                    p--;
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == -1) {
                    showBottomToast(getString(R.string.params_fail));
                } else {
                    showErrorMsg(errorCode, jsonObject);
                }
                // The footer is refreshed after every outcome, success or failure.
                upLoadFooter();
            }
        });
    }

    /**
     * 调整顺序
     */
    private void daoxu() {
        // Walks chartDataArrayList from the end, so for [c, b, a] the display becomes [a, b, c].
        // Finished rows are copied field by field into new objects, and rows still sending keep
        // their original object.
        tmpChartDataArrayList.clear();
        for (int i = chartDataArrayList.size() - 1; i >= 0; i--) {
            ChartData chartData = new ChartData();
            chartData.setContent(chartDataArrayList.get(i).getContent());
            chartData.setNickname(chartDataArrayList.get(i).getNickname());
            chartData.setFace(chartDataArrayList.get(i).getFace());
            chartData.setTime(chartDataArrayList.get(i).getTime());
            chartData.setUid(chartDataArrayList.get(i).getUid());
            chartData.setRole(chartDataArrayList.get(i).getRole());
            chartData.setType(chartDataArrayList.get(i).getType());
            chartData.setWidth(chartDataArrayList.get(i).getWidth());
            chartData.setHeight(chartDataArrayList.get(i).getHeight());
            chartData.setIsSending(chartDataArrayList.get(i).getIsSending());
            chartData.setIsSendFail(chartDataArrayList.get(i).getIsSendFail());
            //还在发送的消息放原对象，发送结果回来时更新的就是显示的这一行
            tmpChartDataArrayList.add(chartData.getIsSending() ? chartDataArrayList.get(i) : chartData);
        }
    }

    /***
     * 显示菊花加载框，判断是否还有更多
     */
    private void upLoadFooter() {
        // Once p has reached pages, for example page 3 of 3, paging stops whatever the last page
        // held. The footer then shows a failure state for codes 1 or -1 and is dismissed
        // otherwise.
        if (pages <= p)
            mNoMore = true;
        if (!mNoMore)
            mFootUpdate.showLoading();
        else {
            if (errorCode == 1 || errorCode == -1)
                mFootUpdate.showFail();
            else
                mFootUpdate.dismiss();
        }
    }

    @Override
    public EnterLayout getEnterLayout() {
        return mEnterLayout;
    }

    @Override
    public void onChanage(int lastBottomMargin, int newBottomMargin) {
        // Called when the input area's bottom margin changes.
        EnterLayoutAnimSupportContainer.SoftKeyBordState mSoftKeyBordState = mEnterLayout.getEnterLayoutAnimSupportContainer()
                .getSoftKeyBordState();

        if (mSoftKeyBordState == EnterLayoutAnimSupportContainer.SoftKeyBordState.Hide) {  //软件盘隐藏
            // While the keyboard is hidden, the list scrolls by the negated margin change with
            // duration 0. A margin going from 0 to 300 gives smoothScrollBy(-300, 0).
            listView.smoothScrollBy(-(newBottomMargin - lastBottomMargin), 0);
        }

        // Reaching the keyboard minimum or 0 counts as a settled state, and the view jumps to the
        // newest row.
        if (newBottomMargin == minBottom || newBottomMargin == 0)
            listView.setSelection(chartDataList.getChartDataList().size());
    }

    @Override
    public void loadMore() {
        // With no rows yet, the reload restarts from page 1 instead of asking for a further page.
        if (chartDataList.getChartDataList().size() > 0)
            p++;
        else
            p = 1;
        upLoadMessage();
    }

    /***
     * 视图滚动监听器
     **/
    class LvScrollEvent implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    Logger.e("当前位置：" + view.getFirstVisiblePosition());
                    // Reaching idle with the first row at the top requests older messages, unless
                    // mNoMore says none remain.
                    if (view.getFirstVisiblePosition() == 0) { //停止在顶部
                        if (!mNoMore) { //加载更多
                            loadMore();
                        }
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

    }

    //-----相册和相机相关设置-----

    public static class PhotoDataSerializable implements Serializable {

        /**
         * Uri is turned into a string here so the photo data can be serialized.
         */
        String uriString = "";
        String serviceUri = ""; // 服务器只接受相对链接，需要保存一个相对链接
        ImageInfo mImageInfo;

        /**
         * Copies the URI as a string, and the relative server link and picker info as they are, so
         * PhotoData(PhotoDataSerializable) can rebuild the object.
         */
        public PhotoDataSerializable(PhotoData photoData) {
            uriString = photoData.uri.toString();
            serviceUri = photoData.serviceUri;
            mImageInfo = photoData.mImageinfo;

        }
    }

    /**
     * Pairs a local file URI with the picker's ImageInfo. serviceUri stays empty unless the object
     * is rebuilt from a serialized copy that carried one.
     */
    public static class PhotoData {
        Uri uri = Uri.parse("");
        String serviceUri = ""; // 服务器只接受相对链接，需要保存一个相对链接
        ImageInfo mImageinfo;

        public PhotoData(PhotoDataSerializable pds) {
            uri = Uri.parse(pds.uriString);
            serviceUri = pds.serviceUri;
            mImageinfo = pds.mImageInfo;
        }

        /**
         * The URI points at the scaled output file, while the ImageInfo still holds the path of
         * the picked source image.
         */
        public PhotoData(File localFile, ImageInfo _mImageinfo) {
            uri = Uri.fromFile(localFile);
            mImageinfo = _mImageinfo;
        }

    }

    /**
     * Photos waiting to be sent. It holds at most the picked items of one result and is cleared
     * after setUserImg starts the upload.
     */
    private ArrayList<PhotoData> mData = new ArrayList<PhotoData>();
    private PhotoOperate photoOperate = new PhotoOperate(this);
    private Uri fileUri;
    /**
     * Path of the picked source image, which is the file encoded for upload.
     */
    private String photoUrl = "";

    /**
     * 打开相册选择要发送的图片
     */
    protected View.OnClickListener onClickSendImage = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(BaseActivity.activity, PhotoPickActivity.class);
            // At most one image can be picked, and the items already in mData are passed as
            // pre-selected.
            intent.putExtra("EXTRA_MAX", PHOTO_MAX_COUNT);
            ArrayList<ImageInfo> pickImages = new ArrayList<ImageInfo>();
            for (PhotoData item : mData) {
                pickImages.add(item.mImageinfo);
            }
            intent.putExtra("EXTRA_PICKED", pickImages);
            startActivityForResult(intent, RESULT_REQUEST_PICK_PHOTO);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_REQUEST_PICK_PHOTO) {  //相册选取
            if (resultCode == RESULT_OK) {
                try {
                    // Each picked image is scaled by PhotoOperate into a new file. If any scaling
                    // throws, a toast is shown and the items scaled so far stay in mData.
                    mData.clear();
                    ArrayList<ImageInfo> pickPhots = (ArrayList<ImageInfo>) data.getSerializableExtra("data");
                    for (ImageInfo item : pickPhots) {
                        Uri uri = Uri.parse(item.path);
                        File outputFile = photoOperate.scal(uri);
                        mData.add(new PhotoData(outputFile, item));
                    }

                } catch (Exception e) {
                    showMiddleToast("缩放图片失败");
                    Global.errorLog(e);
                }
                // Called outside the try, so it also runs after a scaling failure. It returns
                // early when mData is empty.
                setUserImg();
            }
        } else if (requestCode == RESULT_REQUEST_PHOTO) { //相机拍摄
            if (resultCode == RESULT_OK) {
                try {
                    mData.clear();
                    // The camera branch builds its ImageInfo from fileUri. Here setUserImg sits
                    // inside the try, so a failure skips sending.
                    ImageInfo imageInfo = new ImageInfo(fileUri.getPath());
                    File outputFile = photoOperate.scal(fileUri);
                    mData.add(new PhotoData(outputFile, imageInfo));
                    setUserImg();
                } catch (Exception e) {
                    showMiddleToast("缩放图片失败");
                    Global.errorLog(e);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends only the first entry of mData. The row shows the scaled local file, while the upload
     * carries PictureUtil.bitmapToString of the picked source path.
     */
    private void setUserImg() {
        if (mData.isEmpty()) {  //没有可发送的图片
            return;
        }
        PhotoData photoData = mData.get(0);
        Uri data = photoData.uri;
        String uri = data.toString();
        photoUrl = photoData.mImageinfo.path;
        Logger.e("photoUrl=====>" + photoUrl);
        Logger.e("uri==========>" + uri);

        ChartData chartData = new ChartData();
        chartData.setContent(uri);
        chartData.setNickname("");
        chartData.setFace(beautician_face);
        chartData.setTime(StringUtils.getCurrentTime());
        chartData.setUid(uid);
        chartData.setRole("2");
        chartData.setType("2");  //图片
        chartData.setWidth("");
        chartData.setHeight("");
        chartData.setIsSending(true);
        chartData.setIsSendFail(false);
        tmpChartDataArrayList.add(chartData);
        chartDataArrayList.add(0, chartData);  //也放进已载入的记录，翻页重排时不丢
        chartDataList.setChartDataList(tmpChartDataArrayList);
        appContext.saveObject(chartDataList, Constants.getBeauticianCharList(uid, target_uid));
        adapter.notifyDataSetChanged();
        // Clearing the text input here also drops any unsent typed text.
        mEnterLayout.clearContent();
        String s = PictureUtil.bitmapToString(photoUrl);

        listView.setSelection(chartDataList.getChartDataList().size());

        // Emptying mData here means the next picker launch starts with no pre-selected images.
        mData.clear();

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("visitor", Global.getClientType());
        params.put("unique_id", Global.getDriverId(BaseActivity.activity));
        params.put("client", Global.getDriverName());
        params.put("rate", Global.screenRate(BaseActivity.activity) + "");
        params.put("app_type", "3");
        params.put("uid", uid);
        params.put("key", key);
        params.put("type", "2");
        // Type "2" marks an image, and the content is the encoded picture string, not a URL.
        params.put("content", s);
        params.put("receiveUid", target_uid);

        asyncHttpClient.post("https://api.salonchat.example/v2/Letter/sendPm", params, new AsyncHttpResponseHandler() {

            String content = "";
            String nickname = "";
            String face = "";
            String time = "";
            String role = "";
            String uid = "";
            String type = "";

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("发送图片消息的数据：" + new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    errorCode = jsonObject.getInt("error");
                    if (errorCode != 0) {
                        msg = jsonObject.getString("msg");
                    } else {
                        JSONObject data = jsonObject.getJSONObject("data");
                        content = data.getString("content");
                        nickname = data.getString("nickname");
                        face = data.getString("face");
                        time = data.getString("time");
                        role = data.getString("role");
                        uid = data.getString("uid");
                        type = data.getString("type");
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    errorCode = 1;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                errorCode = 1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                showProgressBar(false);
                // Same outcomes as text sending, except that success also replaces the row's local
                // URI with the server's content, so later redraws load the image through
                // iconfromNetwork.
                if (errorCode == 1) {
                    showBottomToast(getString(R.string.connect_service_fail));
                    chartData.setIsSendFail(true);
                    chartData.setIsSending(false);
                    chartDataList.setChartDataList(tmpChartDataArrayList);
                    appContext.saveObject(chartDataList, Constants.getBeauticianCharList(BeauticianChartActivity.this.uid, target_uid));
                    adapter.notifyDataSetChanged();
                } else if (errorCode == 0) {  //请求成功，显示数据
                    chartData.setTime(time);
                    chartData.setContent(content);
                    chartData.setIsSendFail(false);
                    chartData.setIsSending(false);
                    chartDataList.setChartDataList(tmpChartDataArrayList);
                    appContext.saveObject(chartDataList, Constants.getBeauticianCharList(BeauticianChartActivity.this.uid, target_uid));
                    adapter.notifyDataSetChanged();
                } else {
                    showErrorMsg(errorCode, jsonObject);
                    chartData.setIsSendFail(true);
                    chartData.setIsSending(false);
                    chartDataList.setChartDataList(tmpChartDataArrayList);
                    appContext.saveObject(chartDataList, Constants.getBeauticianCharList(BeauticianChartActivity.this.uid, target_uid));
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

}
