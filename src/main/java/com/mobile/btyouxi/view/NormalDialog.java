/*
 * Builds themed dialogs through a fluent Builder. Callers chain setters that store text, colors,
 * listeners and a game list on the Builder, then call one of five create methods. Each create
 * method inflates its own layout into a new NormalDialog with the R.style.dialog theme. Each one
 * reads the stored fields at creation time and wraps every stored DialogInterface.OnClickListener
 * in a View.OnClickListener that passes the new dialog and a button constant. Setters must
 * therefore run before the create call, because later changes do not reach a dialog that is
 * already built. The six isSelect flags live on the Builder, so every introduce dialog made by the
 * same Builder shares them.
 */
package com.mobile.btyouxi.view;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.bean.ClassificationList;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * A Dialog subclass with no behaviour of its own; all views, texts and click handling are set up
 * by Builder.
 */
public class NormalDialog extends Dialog {

    private List<ClassificationList.ClassificationItem> list;

    /**
     * theme is a style resource, and every create method in Builder passes R.style.dialog here.
     */
    public NormalDialog(Context context, int theme) {
        super(context, theme);
    }

    public NormalDialog(Context context) {
        super(context);
    }

    /**
     * Holds the configuration until a create method runs. One Builder can produce several dialogs,
     * and each dialog reads the fields as they stand at that moment.
     */
    public static class Builder {
        private Context context;
        private String message;
        private boolean nightMode;
        private String count;
        private String negativeButtonText;
        private String positiveButtonText;
        private String url;
        /**
         * -1 means no custom color, because the create methods call setTextColor only when the
         * value differs from -1. Opaque white, 0xFFFFFFFF, is also -1 as an int, so passing white
         * keeps the layout's own color.
         */
        private int positiveTextColor = -1;
        private View contentView;
        private boolean select1 = false;
        private boolean select2 = false;
        private boolean select3 = false;
        private boolean select4 = false;
        private boolean select5 = false;
        private boolean select6 = false;
        private ImageView yzm;
        private List<ClassificationList.ClassificationItem> list;
        /**
         * A listener is attached only if it is non-null at create time; otherwise the matching
         * view gets no click handler and tapping it does nothing. Every forwarder reports
         * BUTTON_POSITIVE except the negative button, so callers tell the actions apart by which
         * listener fires, not by the which argument.
         */
        private android.content.DialogInterface.OnClickListener negativeButtonClickListener, positiveButtonClickListener, cancelButtonClickListener,
                ivClickListener1, ivClickListener2, ivClickListener3, ivClickListener4, ivClickListener5, ivClickListener6, ivClickListener7,ivClickListener8,
                createButtonClickListener, deleteButtonClickListener;

        private View.OnClickListener titleClickListener;
        /**
         * Handed to the SplashAd in createFinishDialog. Every callback is empty, so ad failure,
         * click, display and dismissal leave the dialog unchanged.
         */
        private SplashAdListener splashAdListener = new SplashAdListener() {
            @Override
            public void onAdFailed(String s) {

            }

            @Override
            public void onAdClick() {

            }

            @Override
            public void onAdPresent() {
            }

            @Override
            public void onAdDismissed() {
            }
        };
        /**
         * Selection state for the six game slots in createIntroduceDialog, all false at first. As
         * Builder fields they keep their values across every dialog built by the same Builder.
         */
        private boolean isSelect1, isSelect2, isSelect3, isSelect4, isSelect5, isSelect6;


        public Builder(Context context) {
            this.context = context;
            this.nightMode = false;
        }

        public Builder(Context context, boolean nightMode) {
            this.context = context;
            this.nightMode = nightMode;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * getText returns a CharSequence that is cast to String, so the resource must be plain
         * text without styling spans, or the cast throws ClassCastException.
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setCompeleteCount(String count) {
            this.count = count;
            return this;
        }

        public Builder setImgUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Resolves the label through the same CharSequence-to-String cast as setMessage(int), so
         * the resource must be plain text.
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Works like the two-argument form but also stores a text color, which follows the -1 rule
         * described at positiveTextColor.
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         int textColor, android.content.DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveTextColor = textColor;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Same resource lookup and cast as setPositiveButton(int, ...), for the cancel button.
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setTitleButtion(View.OnClickListener listener) {
            this.titleClickListener = listener;
            return this;
        }

        /**
         * Read only by createEditDialog, which wires it to the tv_delete view.
         */
        public Builder setDeleteListener(android.content.DialogInterface.OnClickListener listener) {
            this.deleteButtonClickListener = listener;
            return this;
        }

        /**
         * Read only by createEditDialog, which wires it to the tv_create view.
         */
        public Builder setCreateListener(android.content.DialogInterface.OnClickListener listener) {
            this.createButtonClickListener = listener;
            return this;
        }

        /**
         * Read only by createEditDialog, which wires it to the tv_cancel view.
         */
        public Builder setCancelListener(android.content.DialogInterface.OnClickListener listener) {
            this.cancelButtonClickListener = listener;
            return this;
        }

        /**
         * Listeners 1 to 6 fire after the matching picture slot in createIntroduceDialog toggles
         * its selection. Listener 7 is wired to the download text and listener 8 to the change
         * text.
         */
        public Builder setIvListener1(android.content.DialogInterface.OnClickListener listener) {
            this.ivClickListener1 = listener;
            return this;
        }

        public Builder setIvListener2(android.content.DialogInterface.OnClickListener listener) {
            this.ivClickListener2 = listener;
            return this;
        }

        public Builder setIvListener3(android.content.DialogInterface.OnClickListener listener) {
            this.ivClickListener3 = listener;
            return this;
        }

        public Builder setIvListener4(android.content.DialogInterface.OnClickListener listener) {
            this.ivClickListener4 = listener;
            return this;
        }

        public Builder setIvListener5(android.content.DialogInterface.OnClickListener listener) {
            this.ivClickListener5 = listener;
            return this;
        }

        public Builder setIvListener6(android.content.DialogInterface.OnClickListener listener) {
            this.ivClickListener6 = listener;
            return this;
        }

        public Builder setIvListener7(android.content.DialogInterface.OnClickListener listener) {
            this.ivClickListener7 = listener;
            return this;
        }
        public Builder setIvListener8(android.content.DialogInterface.OnClickListener listener) {
            this.ivClickListener8 = listener;
            return this;
        }
        /**
         * Supplies the games for createIntroduceDialog. That method needs a non-null list of at
         * most six items, because it loops to list.size() and indexes arrays of six views. The
         * reference is stored as is, so changes to the list before the create call still show up.
         */
        public Builder setData(List<ClassificationList.ClassificationItem> list) {
            this.list = list;
            return this;
        }

        /**
         * Two-button confirmation dialog built from app_vs_dialog, with the message shown in the
         * title view. A button whose text was never set is hidden with GONE and takes no space. A
         * button that has text but no listener is shown but does nothing when tapped.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public NormalDialog createVs() {
            final NormalDialog dialog = new NormalDialog(context, R.style.dialog);
            View layout = LayoutInflater.from(context).inflate(
                    R.layout.app_vs_dialog, null);

            // Sets the layout to full width and wrapped height; the same layout is then installed
            // with setContentView before the method returns.
            dialog.addContentView(layout,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout ll_bg = (LinearLayout) layout.findViewById(R.id.dialog);
            View line1 = (View) layout.findViewById(R.id.line1);
            View line2 = (View) layout.findViewById(R.id.line2);
            TextView msgTv = (TextView) layout.findViewById(R.id.title);
            TextView completeTv = (TextView) layout.findViewById(R.id.sure);
            TextView cancel = (TextView) layout.findViewById(R.id.cancel);


            if (positiveButtonText != null) {
                completeTv.setText(positiveButtonText);
                if (positiveTextColor != -1) {
                    completeTv.setTextColor(positiveTextColor);
                }
                if (positiveButtonClickListener != null) {
                    completeTv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The dialog is not dismissed here; the listener must call dismiss
                            // itself if a tap should close it. The same holds for every forwarder
                            // in this class.
                            positiveButtonClickListener.onClick(dialog,
                                    android.content.DialogInterface.BUTTON_POSITIVE);

                        }
                    });
                }
            } else {
                completeTv.setVisibility(View.GONE);
            }
            if (negativeButtonText != null) {
                cancel.setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            negativeButtonClickListener.onClick(dialog,
                                    android.content.DialogInterface.BUTTON_NEGATIVE);

                        }
                    });
                }
            } else {
                cancel.setVisibility(View.GONE);
            }
            // A null message leaves the title view with whatever text the layout defines.
            if (message != null) {
                msgTv.setText(message);
            } else {
                if (contentView != null) {

                }
            }
            dialog.setContentView(layout);
            return dialog;
        }
        /**
         * Three-action dialog from app_edit_dialog. Delete, create and cancel each forward to
         * their own listener, and the button texts and colors stored on the Builder are not used.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public NormalDialog createEditDialog() {
            final NormalDialog dialog = new NormalDialog(context, R.style.dialog);
            View layout = LayoutInflater.from(context).inflate(
                    R.layout.app_edit_dialog, null);
            TextView tvDelete = (TextView)layout.findViewById( R.id.tv_delete );
            TextView tvCancel = (TextView)layout.findViewById( R.id.tv_cancel );
            TextView tvCreate = (TextView)layout.findViewById( R.id.tv_create );


            if (deleteButtonClickListener != null) {
                tvDelete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteButtonClickListener.onClick(dialog,
                                android.content.DialogInterface.BUTTON_POSITIVE);

                    }
                });
            }
            if (createButtonClickListener != null) {
                tvCreate.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        createButtonClickListener.onClick(dialog,
                                android.content.DialogInterface.BUTTON_POSITIVE);

                    }
                });
            }

            if (cancelButtonClickListener != null) {
                tvCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cancel also reports BUTTON_POSITIVE, so all three actions send the same
                        // which value.
                        cancelButtonClickListener.onClick(dialog,
                                android.content.DialogInterface.BUTTON_POSITIVE);

                    }
                });
            }
            dialog.setContentView(layout);
            return dialog;
        }
        /**
         * Lists up to six games from setData, each with a name, a size and a picture loaded
         * through Picasso. It also has a close icon, a download action and a change action.
         * Tapping a filled picture toggles that slot's selection markers and then calls the slot's
         * listener.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public NormalDialog createIntroduceDialog() {
            final NormalDialog introduceDialog = new NormalDialog(context, R.style.dialog);
            View layout = LayoutInflater.from(context).inflate(
                    R.layout.app_introduce_dialog, null);

            introduceDialog.addContentView(layout,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            final ImageView closeIv = (ImageView)layout.findViewById( R.id.iv_close );
            TextView gameNameTv1 = (TextView) layout.findViewById(R.id.tv_introduce_game1);
            TextView gameNameTv2 = (TextView) layout.findViewById(R.id.tv_introduce_game2);
            TextView gameNameTv3 = (TextView) layout.findViewById(R.id.tv_introduce_game3);
            TextView gameNameTv4 = (TextView) layout.findViewById(R.id.tv_introduce_game4);
            TextView gameNameTv5 = (TextView) layout.findViewById(R.id.tv_introduce_game5);
            TextView gameNameTv6 = (TextView) layout.findViewById(R.id.tv_introduce_game6);

            TextView gameSizeTv1 = (TextView) layout.findViewById(R.id.tv_game_size1);
            TextView gameSizeTv2 = (TextView) layout.findViewById(R.id.tv_game_size2);
            TextView gameSizeTv3 = (TextView) layout.findViewById(R.id.tv_game_size3);
            TextView gameSizeTv4 = (TextView) layout.findViewById(R.id.tv_game_size4);
            TextView gameSizeTv5 = (TextView) layout.findViewById(R.id.tv_game_size5);
            TextView gameSizeTv6 = (TextView) layout.findViewById(R.id.tv_game_size6);

            RoundImageView gamePicIv1 = (RoundImageView) layout.findViewById(R.id.iv_introduce_pic1);
            RoundImageView gamePicIv2 = (RoundImageView) layout.findViewById(R.id.iv_introduce_pic2);
            RoundImageView gamePicIv3 = (RoundImageView) layout.findViewById(R.id.iv_introduce_pic3);
            RoundImageView gamePicIv4 = (RoundImageView) layout.findViewById(R.id.iv_introduce_pic4);
            RoundImageView gamePicIv5 = (RoundImageView) layout.findViewById(R.id.iv_introduce_pic5);
            RoundImageView gamePicIv6 = (RoundImageView) layout.findViewById(R.id.iv_introduce_pic6);

            final ImageView gameSelectIv1 = (ImageView) layout.findViewById(R.id.iv_game_select1);
            final ImageView gameSelectIv2 = (ImageView) layout.findViewById(R.id.iv_game_select2);
            final ImageView gameSelectIv3 = (ImageView) layout.findViewById(R.id.iv_game_select3);
            final ImageView gameSelectIv4 = (ImageView) layout.findViewById(R.id.iv_game_select4);
            final ImageView gameSelectIv5 = (ImageView) layout.findViewById(R.id.iv_game_select5);
            final ImageView gameSelectIv6 = (ImageView) layout.findViewById(R.id.iv_game_select6);

            final ImageView gameSelectIv11 = (ImageView) layout.findViewById(R.id.iv_game_select11);
            final ImageView gameSelectIv22 = (ImageView) layout.findViewById(R.id.iv_game_select22);
            final ImageView gameSelectIv33 = (ImageView) layout.findViewById(R.id.iv_game_select33);
            final ImageView gameSelectIv44 = (ImageView) layout.findViewById(R.id.iv_game_select44);
            final ImageView gameSelectIv55 = (ImageView) layout.findViewById(R.id.iv_game_select55);
            final ImageView gameSelectIv66 = (ImageView) layout.findViewById(R.id.iv_game_select66);

            TextView downloadTv = (TextView) layout.findViewById(R.id.tv_download);
            TextView changeTv = (TextView) layout.findViewById(R.id.tv_changge);

            TextView[] gameName = new TextView[]{gameNameTv1, gameNameTv2, gameNameTv3, gameNameTv4, gameNameTv5, gameNameTv6};
            TextView[] gameSize = new TextView[]{gameSizeTv1, gameSizeTv2, gameSizeTv3, gameSizeTv4, gameSizeTv5, gameSizeTv6};
            RoundImageView[] gamePic = new RoundImageView[]{gamePicIv1, gamePicIv2, gamePicIv3, gamePicIv4, gamePicIv5, gamePicIv6};
            // Each slot has two markers. The unselected one shows while isSelectN is false and the
            // selected one while it is true, and a tap swaps which is visible.
            final ImageView[] gameUnselected = new ImageView[]{gameSelectIv1, gameSelectIv2, gameSelectIv3, gameSelectIv4, gameSelectIv5, gameSelectIv6};
            final ImageView[] gameSelected = new ImageView[]{gameSelectIv11, gameSelectIv22, gameSelectIv33, gameSelectIv44, gameSelectIv55, gameSelectIv66};
            // Fills slots 0 to list.size()-1 in order. With three items, slots 0 to 2 get text, an
            // image and a visible unselected marker, while slots 3 to 5 keep their layout
            // defaults. An empty list fills nothing, and a null list throws NullPointerException
            // here.
            for (int i = 0; i < list.size(); i++) {
                gameName[i].setText(list.get(i).getGame());
                gameSize[i].setText(list.get(i).getSize());
                // The load is asynchronous, and the view shows default_load_pic while the photo
                // loads.
                Picasso.with(context).load(list.get(i).getPhoto()).placeholder(R.drawable.default_load_pic).into(gamePic[i]);
                gameUnselected[i].setVisibility(View.VISIBLE);
            }
            closeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing only dismisses the dialog; no listener is called.
                    introduceDialog.dismiss();
                }
            });
            // The picture becomes clickable only if its listener is set and its unselected marker
            // is visible at this point. The fill loop ensures this for slots backed by the list;
            // other slots depend on the marker's visibility in the inflated layout.
            if (ivClickListener1 != null && gameUnselected[0].getVisibility() == View.VISIBLE) {
                gamePicIv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Worked case: isSelect1 starts false, so the first tap hides the
                        // unselected marker, shows the selected one and sets the flag to true. A
                        // second tap reverses all three. The listener runs after the flip on every
                        // tap, whether the slot is being selected or deselected.
                        if(isSelect1){
                            gameSelectIv1.setVisibility(View.VISIBLE);
                            gameSelectIv11.setVisibility(View.GONE);
                            isSelect1 = false;
                        }else{
                            gameSelectIv1.setVisibility(View.GONE);
                            gameSelectIv11.setVisibility(View.VISIBLE);
                            isSelect1 = true;
                        }

                        ivClickListener1.onClick(introduceDialog,
                                android.content.DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            // Slot 2 repeats slot 1's toggle, using isSelect2 and its own pair of markers.
            if (ivClickListener2 != null && gameUnselected[1].getVisibility() == View.VISIBLE) {
                gamePicIv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(isSelect2){
                            gameSelectIv2.setVisibility(View.VISIBLE);
                            gameSelectIv22.setVisibility(View.GONE);
                            isSelect2 = false;
                        }else{
                            gameSelectIv2.setVisibility(View.GONE);
                            gameSelectIv22.setVisibility(View.VISIBLE);
                            isSelect2 = true;
                        }
                        ivClickListener2.onClick(introduceDialog,
                                android.content.DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            // Slot 3 follows the same toggle with isSelect3.
            if (ivClickListener3 != null && gameUnselected[2].getVisibility() == View.VISIBLE) {
                gamePicIv3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(isSelect3){
                            gameSelectIv3.setVisibility(View.VISIBLE);
                            gameSelectIv33.setVisibility(View.GONE);
                            isSelect3 = false;
                        }else{
                            gameSelectIv3.setVisibility(View.GONE);
                            gameSelectIv33.setVisibility(View.VISIBLE);
                            isSelect3 = true;
                        }
                        ivClickListener3.onClick(introduceDialog,
                                android.content.DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            // Slot 4 follows the same toggle with isSelect4.
            if (ivClickListener4 != null && gameUnselected[3].getVisibility() == View.VISIBLE) {
                gamePicIv4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isSelect4){
                            gameSelectIv4.setVisibility(View.VISIBLE);
                            gameSelectIv44.setVisibility(View.GONE);
                            isSelect4 = false;
                        }else{
                            gameSelectIv4.setVisibility(View.GONE);
                            gameSelectIv44.setVisibility(View.VISIBLE);
                            isSelect4 = true;
                        }
                        ivClickListener4.onClick(introduceDialog,
                                android.content.DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            // Slot 5 follows the same toggle with isSelect5.
            if (ivClickListener5 != null && gameUnselected[4].getVisibility() == View.VISIBLE) {
                gamePicIv5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isSelect5){
                            gameSelectIv5.setVisibility(View.VISIBLE);
                            gameSelectIv55.setVisibility(View.GONE);
                            isSelect5 = false;
                        }else{
                            gameSelectIv5.setVisibility(View.GONE);
                            gameSelectIv55.setVisibility(View.VISIBLE);
                            isSelect5 = true;
                        }
                        ivClickListener5.onClick(introduceDialog,
                                android.content.DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            // Slot 6 follows the same toggle with isSelect6.
            if (ivClickListener6 != null && gameUnselected[5].getVisibility() == View.VISIBLE) {
                gamePicIv6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(isSelect6){
                            gameSelectIv6.setVisibility(View.VISIBLE);
                            gameSelectIv66.setVisibility(View.GONE);
                            isSelect6 = false;
                        }else{
                            gameSelectIv6.setVisibility(View.GONE);
                            gameSelectIv66.setVisibility(View.VISIBLE);
                            isSelect6 = true;
                        }
                        ivClickListener6.onClick(introduceDialog,
                                android.content.DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            // Download and change have no selection state; they forward directly to listeners 7
            // and 8.
            if (ivClickListener7 != null) {
                downloadTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ivClickListener7.onClick(introduceDialog,
                                android.content.DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            if (ivClickListener8 != null) {
                changeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ivClickListener8.onClick(introduceDialog,
                                android.content.DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            introduceDialog.setContentView(layout);
            return introduceDialog;
        }
        /**
         * Uses the same two-button wiring as createVs on the app_delete_dialog layout, with no
         * message; only the sure and cancel views are read.
         */
        public NormalDialog createdelete() {
            final NormalDialog dialog = new NormalDialog(context, R.style.dialog);
            View layout = LayoutInflater.from(context).inflate(
                    R.layout.app_delete_dialog, null);

            dialog.addContentView(layout,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView completeTv = (TextView) layout.findViewById(R.id.sure);
            TextView cancel = (TextView) layout.findViewById(R.id.cancel);


            if (positiveButtonText != null) {
                completeTv.setText(positiveButtonText);
                if (positiveTextColor != -1) {
                    completeTv.setTextColor(positiveTextColor);
                }
                if (positiveButtonClickListener != null) {
                    completeTv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            positiveButtonClickListener.onClick(dialog,
                                    android.content.DialogInterface.BUTTON_POSITIVE);

                        }
                    });
                }
            } else {
                completeTv.setVisibility(View.GONE);
            }
            if (negativeButtonText != null) {
                cancel.setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            negativeButtonClickListener.onClick(dialog,
                                    android.content.DialogInterface.BUTTON_NEGATIVE);

                        }
                    });
                }
            } else {
                cancel.setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Two-button dialog from app_finish_dialog that also places a SplashAd inside the rl_ad
         * container, using the Builder's shared splashAdListener.
         */
        public NormalDialog createFinishDialog() {
            final NormalDialog dialog = new NormalDialog(context, R.style.dialog);
            View layout = LayoutInflater.from(context).inflate(
                    R.layout.app_finish_dialog, null);

            dialog.addContentView(layout,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView completeTv = (TextView) layout.findViewById(R.id.sure);
            TextView cancel = (TextView) layout.findViewById(R.id.cancel);
            RelativeLayout adRl = (RelativeLayout) layout.findViewById(R.id.rl_ad);

            LinearLayout inLL = (LinearLayout)layout.findViewById( R.id.introduce_rl );
            // Registering even an empty handler makes introduce_rl clickable, so it consumes taps
            // and they do not reach the views beneath it.
            inLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            // 添加广告控件
            new SplashAd(context, adRl, splashAdListener,
                    "AD_PLACE_ID", true);

            // Button wiring matches createVs: unset text hides the button, and -1 keeps the
            // layout's color.
            if (positiveButtonText != null) {
                completeTv.setText(positiveButtonText);
                if (positiveTextColor != -1) {
                    completeTv.setTextColor(positiveTextColor);
                }
                if (positiveButtonClickListener != null) {
                    completeTv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            positiveButtonClickListener.onClick(dialog,
                                    android.content.DialogInterface.BUTTON_POSITIVE);

                        }
                    });
                }
            } else {
                completeTv.setVisibility(View.GONE);
            }
            if (negativeButtonText != null) {
                cancel.setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            negativeButtonClickListener.onClick(dialog,
                                    android.content.DialogInterface.BUTTON_NEGATIVE);

                        }
                    });
                }
            } else {
                cancel.setVisibility(View.GONE);
            }


            dialog.setContentView(layout);
            return dialog;
        }
    }
}
