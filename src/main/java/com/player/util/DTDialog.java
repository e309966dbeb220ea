/*
 * A builder-style dialog that shows a content view through a support DialogFragment. The setters
 * store the view, gravity, size fractions and listeners, and show() adds the fragment through the
 * FragmentActivity's fragment manager. When the fragment reaches onActivityCreated, it sets the
 * content view and sizes the window from the display metrics captured at construction. The
 * DTDialog and its fragment refer to each other, and listeners receive the DTDialog as their
 * DialogInterface.
 */
package com.player.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DTDialog implements DialogInterface{
    //所在的context
    private Context mContext;
    /**
     * One fragment is created per DTDialog, and every show() adds this same instance.
     */
    public DTDialogFragment mDialogFragment;

    private View mView;
    /**
     * Captured once in the constructor; later rotations do not refresh it.
     */
    private DisplayMetrics mDisplayMetrics;
    private boolean mCancelable = true; //默认可被取消
    private int mGravity = Gravity.CENTER; //默认中心显示
    /**
     * Zero means the 0.7 default is used when the window is sized.
     */
    private float mWidthPercentage; //宽度比例
    /**
     * Zero means the window height is WRAP_CONTENT.
     */
    private float mHeightPercentage; //高度比例
    private OnDismissListener mOnDismissListener; //dismiss 回掉
    private OnShowListener    mOnShowListener; //show 的回掉

    public DTDialog(Context context) {
        mContext        = context;
        mDialogFragment = new DTDialogFragment();
        mDialogFragment.mDTDialog = this;
        mDisplayMetrics = mContext.getResources().getDisplayMetrics();
    }

    public DTDialog(Context context, int theme) {
        mContext        = context;
        mDialogFragment = new DTDialogFragment();
        mDialogFragment.mDTDialog = this;
        mDisplayMetrics = mContext.getResources().getDisplayMetrics();
    }

    public Context getContext() {
        return mContext;
    }

    public void onCreate(Bundle savedInstanceState){
        if(mDialogFragment != null){

        }
    }

    public Dialog getDialog(){
        // Null until the fragment has built its dialog, which happens only after show()'s
        // transaction runs.
        return mDialogFragment.getDialog();
    }

    /**
     * Public and static so that the activity can recreate it after a configuration change; the
     * recreated one has no DTDialog and shows nothing.
     */
    public static class DTDialogFragment extends DialogFragment{
        DTDialog mDTDialog;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mDTDialog == null) {
                setShowsDialog(false);
                return;
            }
            mDTDialog.onCreate(savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            if (mDTDialog == null) {
                super.onActivityCreated(savedInstanceState);
                return;
            }
            DTDialog d = mDTDialog;
            Dialog dialog = getDialog();
            // The content view is attached here, not at show(), so setView must come before the
            // fragment reaches this point.
            dialog.setContentView(d.mView);
            Window       window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = d.mGravity;

            int   width         ;
            int   height        ;
            // Orientation is read from the activity's current configuration, while the pixel sizes
            // come from the metrics captured when the DTDialog was built.
            int orientation = this.getActivity().getResources().getConfiguration().orientation;
            // In landscape, width is taken from heightPixels, the value
            // captured when this object was built. Unset, it defaults to 0.7 of that value, e.g.
            // 1080 gives 756.
            if(orientation == Configuration.ORIENTATION_LANDSCAPE ){
                width         = d.mWidthPercentage == 0.0f ?  (int)(d.mDisplayMetrics.heightPixels * 0.7) : (int)(d.mDisplayMetrics.heightPixels * d.mWidthPercentage);
            }else{
                // In portrait, width is based on widthPixels; unset, a width of 1080 gives (int)
                // 756.0 = 756.
                width         = d.mWidthPercentage == 0.0f ?  (int)(d.mDisplayMetrics.widthPixels * 0.7) : (int)(d.mDisplayMetrics.widthPixels * d.mWidthPercentage);
            }
            // For example, a fraction of 0.5 with heightPixels 1920 gives 960. With no fraction
            // set, the height wraps the content.
            height        = d.mHeightPercentage != 0.0f ?  (int)(d.mDisplayMetrics.heightPixels * d.mHeightPercentage) : WindowManager.LayoutParams.WRAP_CONTENT;

            params.width   = width;
            params.height  = height;

            window.setAttributes(params);
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if(mDTDialog.mOnDismissListener != null){
                // The listener receives the DTDialog, not the framework Dialog passed in.
                mDTDialog.mOnDismissListener.onDismiss(mDTDialog);
            }

        }

        @Override
        public void onStart() {
            super.onStart();
            // onStart runs each time the fragment starts, so onShow fires again when a shown
            // dialog's activity comes back to the foreground.
            if(mDTDialog != null && mDTDialog.mOnShowListener != null){
                mDTDialog.mOnShowListener.onShow(mDTDialog);
            }
        }
    }


    public DTDialog setView(View view){
        mView = view;
        return this;
    }

    public DTDialog setView(int layoutResId){
        // Inflating with a null parent means layout_ attributes on the layout's root element are
        // not applied.
        mView = View.inflate(mContext,layoutResId,null);
        return this;
    }

    public View getView(){
        return mView;
    }

    public DTDialog setCancelable(boolean isCancelable){
        mCancelable = isCancelable;
        // Forwarding to the fragment lets its dialog follow the setting for back presses and
        // outside touches.
        mDialogFragment.setCancelable(isCancelable);
        return this;
    }

    public boolean isCancelable() {
        return mCancelable;
    }

    /**
     * 设置显示位置, Gravity.TOP, Gravity.CENTER ...
     */
    public DTDialog setGravity(int gravity){
        // Gravity and the size fractions are applied only in onActivityCreated, so changing them
        // after the dialog is shown has no effect on its window.
        mGravity = gravity;
        return this;
    }

    public DTDialog setWidthPercentage(float widthPercentage){
        mWidthPercentage = widthPercentage;
        return this;
    }

    public DTDialog setHeightPercentage(float heightPercentage){
        mHeightPercentage = heightPercentage;
        return this;
    }

    public void show(){
        //必须使用android.support.v4.app.FragmentActivity
      if(mContext instanceof FragmentActivity){
          FragmentActivity activity = (FragmentActivity) mContext;
          if (activity != null) {
              FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
              ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
              ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
              if (!activity.isFinishing()) {
                 ft.add(mDialogFragment, "dialog_event");
                 // commitAllowingStateLoss still commits after the activity has saved its state,
                 // but that add is not part of the saved state.
                 ft.commitAllowingStateLoss();
              }
          }
      }
    }

    public <T> T findViewById(int resId){
        // The cast is unchecked, so a mismatched T fails with ClassCastException where the caller
        // uses the result.
        return mView == null ? null : (T)mView.findViewById(resId);
    }

    public boolean isShowing(){
        Dialog dialog = mDialogFragment.getDialog();
        // False before show() has run and after the dialog is dismissed.
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void dismiss() {
        mDialogFragment.dismiss();
    }

    @Override
    public void cancel() {
      // Cancel is handled as a plain dismiss, so only the dismiss listener is notified.
      mDialogFragment.dismiss();
    }

    public DTDialog setOnDismissListener(OnDismissListener listener){
        mOnDismissListener = listener;
        return this;
    }

    public DTDialog setOnShowListener(OnShowListener listener){
        mOnShowListener = listener;
        return this;
    }


}
