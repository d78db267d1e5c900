/*
 * A title bar that inflates its own layout to show an episode title, a bookmark toggle icon, a
 * bookmark list button, a contents-list button and a purchase pass icon. The bar starts GONE, and
 * the host shows or hides it with the slide animations in setTitleBarAnimation. The three bookmark
 * and contents clicks are forwarded to OnTitleViewListener. Pass icon clicks are handled here
 * instead: they change the payment pass type on the NovelInfoReqData given to setTitle. Depending
 * on state, that click clears the pass type, asks for confirmation in a dialog, or asks the
 * NovelEpubViewActivity host to fetch data. setTitle must therefore run before the pass icon can
 * be clicked, and that path needs the context to be a NovelEpubViewActivity.
 */
package com.elrotec.android.zzangcomic.ui.view2016;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.NovelEpubViewActivity;
import com.elrotec.android.zzangcomic.util.AndroidUtil;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangnovel.data.NovelInfoReqData;
import com.elrotec.android.zzangnovel.message.NovelResMessage;

public class NovelTitleView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "NovelTitleView";
    private Context context;
    private OnTitleViewListener listener;
    public void setOnTitleViewListener(OnTitleViewListener listener) {
        this.listener = listener;
    }

    private View thisView;
    private Button btnTopContentsList;
    private TextView textNovelTitle;
    private ImageView imgNovelBookmark;
    private ImageButton btnNovelBookmark;
    private ImageView imgPaymentPass;


    public NovelTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NovelTitleView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The caller's own object, stored by reference in setTitle. The pass handlers change its pass
     * type in place, so the caller sees those changes.
     */
    private NovelInfoReqData novelInfoReqData;

    private void init(Context context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to this view and returns this view.
        // thisView is therefore the bar itself, so setTitleBarAnimation shows, hides and animates
        // the whole bar.
        thisView = inflater.inflate(R.layout.view_novel_title, this);
        View layoutTitleMain = thisView.findViewById(R.id.layout_title_main);
        // onTouch always returns true, so touches on the bar background are consumed and never
        // reach the reading view underneath.
        layoutTitleMain.setOnTouchListener(this);
        // 이벤트리스너
        btnTopContentsList = (Button) thisView
                .findViewById(R.id.btn_top_contents_list);
        btnTopContentsList.setOnClickListener(this);
        // Hidden until setEpub is called.
        btnTopContentsList.setVisibility(View.GONE);
        textNovelTitle = (TextView) thisView.findViewById(R.id.text_novel_title);
        imgNovelBookmark = (ImageView) thisView.findViewById(R.id.img_novel_bookmark);
        imgNovelBookmark.setOnClickListener(this);
        btnNovelBookmark = (ImageButton) thisView.findViewById(R.id.btn_novel_bookmark);
        btnNovelBookmark.setOnClickListener(this);
        imgPaymentPass = (ImageView) thisView.findViewById(R.id.img_payment_pass);
        imgPaymentPass.setOnClickListener(this);


        // The bar starts hidden; setTitleBarAnimation makes it visible.
        this.setVisibility(GONE);

    }

    public void onClick(View v) {
        if (v.equals(imgNovelBookmark)) {
            if (listener != null) {
                // The tag is "1" or "0" as written by setBookMarkIconOnOff, which must run before
                // a click; otherwise the cast result is null. The listener receives the icon's
                // current state, true when on.
                if(((String)imgNovelBookmark.getTag()).equals("1")) {
                    listener.onClickTitleViewSetBookMark(true);
                } else {
                    listener.onClickTitleViewSetBookMark(false);
                }
            }
        } else if (v.equals(btnNovelBookmark)) {
            if (listener != null) {
                listener.onClickTitleViewBookMarkCall();
            }
        } else if (v.equals(btnTopContentsList)) {
            if (listener != null) {
                listener.onClickTitleViewEpubIndexCall();
            }
        } else if (v.equals(imgPaymentPass)) {
            // A non-empty pass type means a pass is in use; clicking turns it off by clearing the
            // type to "" and showing the off icon.
            if(!TextUtils.isEmpty(novelInfoReqData.getPaymentPassType())){
                imgPaymentPass.setImageResource(R.drawable.ico_pass_off);
                //구매이용권 해제
                novelInfoReqData.setPaymentPassType("");
                Toast.makeText(context,context.getString(R.string.toast_payment_pass_off),Toast.LENGTH_SHORT).show();
            }else{

                // This cast requires the host to be NovelEpubViewActivity.
                NovelResMessage novelResMessage = ((NovelEpubViewActivity)context).getNovelResMessage();
                // With no use period, the click changes nothing here. Either a network-failure
                // dialog is shown, or the activity is asked to request data with the
                // "netResNovelEpubDataPaymentPass" name, and the method returns. With a period,
                // the confirmation dialog is shown instead.
                if(TextUtils.isEmpty(novelResMessage.getUsePeriod())){
                    // 네트워크 연결 확인
                    if (AndroidUtil.getNetworkState(context) == NetworkInfo.State.UNKNOWN) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        TextView view = AndroidUtil.getAlertTitleView(context, null);
                        if (view != null) {
                            builder.setCustomTitle(view);
                        } else {
                            builder.setTitle(context.getString(R.string.dialog_default_title_text));
                        }
                        builder.setMessage(R.string.dialog_network_fail);
                        builder.setPositiveButton(R.string.label_confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog,final int whichButton) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.show();
                    } else {
                        ((NovelEpubViewActivity)context).netReqNovelEpubViewData("netResNovelEpubDataPaymentPass");
                    }
                    return;
                }else{
                    showPaymentPassMode(novelResMessage);
                }

            }
        }

    }


    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * For a preview, the title reads "episodeTitle - 미리보기", and the bookmark controls and pass
     * icon are hidden. Otherwise, for example ("Chapter", "3"), it reads "Chapter - 3", the
     * bookmark controls are shown, and the pass icon reflects whether the stored pass type is
     * empty. The data is stored only when textNovelTitle exists.
     */
    public void setTitle(String episodeTitle, String episodeNo, boolean isPreview, NovelInfoReqData novelInfoReqData) {
        if (textNovelTitle != null) {
            this.novelInfoReqData = novelInfoReqData;
            String title = "";
            imgPaymentPass.setVisibility(View.GONE);
            if (isPreview) {
                title += episodeTitle + " - " + "미리보기";
                setBookMarkListButtonVisible(View.GONE);

            } else {
                title += episodeTitle + " - " + episodeNo;
                setBookMarkListButtonVisible(View.VISIBLE);
                //구매이용권 사용
                imgPaymentPass.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(novelInfoReqData.getPaymentPassType())){
                    imgPaymentPass.setImageResource(R.drawable.ico_pass_on);
                }else{
                    imgPaymentPass.setImageResource(R.drawable.ico_pass_off);
                }
            }
            textNovelTitle.setText(title);
        }
    }

    /**
     * true plays title_bar_out and ends GONE; false plays title_bar_in and stays VISIBLE. Any
     * previous animation is cleared and the bar forced VISIBLE first, so the animation is drawn
     * even if the bar was GONE.
     */
    public void setTitleBarAnimation(final boolean visibility) {
        Animation titleBarAnimation;

        thisView.setAnimation(null);
        thisView.setVisibility(View.VISIBLE);

        if (visibility) {
            titleBarAnimation = AnimationUtils.loadAnimation(context,
                    R.anim.title_bar_out);
            titleBarAnimation
                    .setAnimationListener(new Animation.AnimationListener() {

                        public void onAnimationStart(Animation animation) {
                            thisView.setVisibility(View.VISIBLE);
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {

                            thisView.setVisibility(View.GONE);

                        }
                    });
        } else {
            titleBarAnimation = AnimationUtils.loadAnimation(context,
                    R.anim.title_bar_in);
            titleBarAnimation
                    .setAnimationListener(new Animation.AnimationListener() {

                        public void onAnimationStart(Animation animation) {
                            thisView.setVisibility(View.VISIBLE);
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {

                            thisView.setVisibility(View.VISIBLE);

                        }
                    });
        }
        thisView.startAnimation(titleBarAnimation);
    }

    /**
     * @return void 반환 없음
     * @title setBookMarkListButtonVisible
     */
    public void setBookMarkListButtonVisible(int visible) {
        // Shows or hides the bookmark toggle and bookmark list button together.
        imgNovelBookmark.setVisibility(visible);
        btnNovelBookmark.setVisibility(visible);
    }

    /**
     * @param bookMarked 북마크 등록 여부
     * @return void 반환 없음
     * @title setBookMarkIconOnOff
     */
    public void setBookMarkIconOnOff(boolean bookMarked) {

        // The tag records the icon state so onClick can report it to the listener.
        if (bookMarked) {
            imgNovelBookmark.setImageResource(R.drawable.top_bmark_on);
            imgNovelBookmark.setTag("1");
        } else {
            imgNovelBookmark.setImageResource(R.drawable.top_bmark_off);
            imgNovelBookmark.setTag("0");
        }

    }

    /**
     * The contents-list button is only shown after this call.
     */
    public void setEpub() {
        btnTopContentsList.setVisibility(View.VISIBLE);
    }


    /**
     * OK turns the pass icon on and sets the pass type on novelInfoReqData; Cancel leaves
     * everything unchanged.
     */
    public void showPaymentPassMode(final NovelResMessage novelResMessage) {
        LogUtil.d("showPaymentPassMode novelResMessage = " + novelResMessage);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        TextView view = AndroidUtil.getAlertTitleView(context, null);
        if (view != null) {
            builder.setCustomTitle(view);
        } else {
            builder.setTitle(context.getString(R.string.dialog_default_title_text));
        }
        builder.setMessage(R.string.dialog_payment_pass);
        builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                imgPaymentPass.setImageResource(R.drawable.ico_pass_on);
                //구매이용권 사용 지정
                if(novelResMessage.getUsePeriod().equals("1")){
                    novelInfoReqData.setPaymentPassType("R");
                }else{
                    novelInfoReqData.setPaymentPassType("P");
                }
                Toast.makeText(context,context.getString(R.string.toast_payment_pass_on),Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton(R.string.label_cancel02, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

}
