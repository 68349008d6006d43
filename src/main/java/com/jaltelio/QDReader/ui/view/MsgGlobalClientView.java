/*
 * Hosts the global message banner. While registered with PendingMsgManager it receives onShow
 * calls, creates a MsgGlobalSurfaceView on first use and binds the message to it. Each later
 * reaction is posted as an android.os.Message to a UiHandler built on this view and handled in
 * handleMessage. Show resumes the manager, records an impression and may send a receipt; hide
 * hides the view and pauses the manager; jump routes the action URL and hides without pausing.
 * registerListener attaches the view to the manager, and unregisterListener and release undo this
 * by detaching, hiding, dropping queued handler messages and clearing the surface.
 */
package com.jaltelio.QDReader.ui.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.component.api.GeneralApi;
import com.jaltelio.QDReader.component.entity.msg.Message;
import com.jaltelio.QDReader.component.push.PendingMsgManager;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;

/**
 * 全端消息通知
 */

public class MsgGlobalClientView extends FrameLayout implements Handler.Callback,PendingMsgManager.MsgViewListener{
    MsgGlobalSurfaceView surfaceView;
    private String logTag="全端消息";
    /**
     * These ids are final with constant initializers, so they are constant expressions, which lets
     * handleMessage use them as case labels.
     */
    public final int msgShow = 101;
    public final int msgHide = 102;
    public final int msgJump = 103;
    UiHandler handler;
    /**
     * Starts hidden; the surface view is created only when the first message arrives.
     */
    public MsgGlobalClientView(Context context) {
        super(context);
        this.setVisibility(GONE);
        handler=new UiHandler(this);
    }

    /**
     * Creates the surface once, as wide as the screen and as tall as the length_78 dimension;
     * later calls reuse it.
     */
    private void ensureSurfaceView(){
       if(surfaceView==null){
           surfaceView= new MsgGlobalSurfaceView(getContext());
           ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                   ScreenUtil.getScreenWidth(), getResources().getDimensionPixelSize(R.dimen.length_78)
           );
           this.addView(surfaceView,lp);
       }
    }

    public  void registerListener(){
        Logger.e(logTag,"注册全端消息监听");
        PendingMsgManager.getInstance().setMsgView(this);
    }

    public  void unregisterListener(){
        Logger.e(logTag,"注销全端消息监听");
        PendingMsgManager.getInstance().clearMsgView(this);

        this.setVisibility(GONE);
    }

    public void release(){
        if(handler!=null){
            // Passing null removes every pending show, hide and jump message.
            handler.removeCallbacksAndMessages(null);
        }
        if(surfaceView!=null){
            surfaceView.clearCanvas();
        }
    }

    @Override
    public void onShow(final Message msg) {
        Logger.e(logTag,"接受到全端消息并绑定数据msg="+msg.toString());
        ensureSurfaceView();
        if(surfaceView!=null){
           this.setVisibility(VISIBLE);
           // The action URL is stored as the surface's tag so the click callback can read it back
           // from the touched view.
           surfaceView.setTag(msg.ActionUrl);
           surfaceView.setOnTouchListener(surfaceView);
           surfaceView.bindMessage(msg, new MsgGlobalSurfaceView.AnimationListener() {
               @Override
               public void onClick(View view) {
                   Logger.e(logTag,"点击跳转ActionUrl="+msg.ActionUrl);
                   // Clicks on a view without a tag are ignored; otherwise the tag's string
                   // becomes the jump message's payload.
                   if(view!=null&&view.getTag()!=null&&handler!=null){
                       android.os.Message message=new android.os.Message();
                       message.what=msgJump;
                       message.obj=view.getTag().toString();
                       handler.sendMessage(message);
                   }
               }

               @Override
               public void onAnimationEnd() {
                  // The end of a scroll only posts a hide message; the hiding itself happens in
                  // handleMessage.
                  if(handler!=null){
                      android.os.Message message=new android.os.Message();
                      message.what=msgHide;
                      handler.sendMessage(message);
                  }
               }
           });
           // The show message carries the Message object, which handleMessage checks with
           // instanceof before using it.
           if(handler!=null){
               android.os.Message showMessage=new android.os.Message();
               showMessage.what=msgShow;
               showMessage.obj=msg;
               handler.sendMessage(showMessage);
           }
       }
    }

    private void hideSurface(boolean isJump){
        this.setVisibility(GONE);
        Logger.e(logTag,"当前消息动画结束隐藏，如果有下一条可读未过期消息则显示下一条消息");
        // Only the natural end of the animation pauses the manager; a jump hides the banner
        // without that call.
        if(!isJump){
           PendingMsgManager.getInstance().pauseShowing();
        }
    }

    public void setPaddingTop(int topPadding){
        // Replaces all padding, so left, right and bottom become zero.
        setPadding(0,topPadding,0,0);
    }

    public void sendReceipt(final String msgIds) {
        // The request is started from a worker of ThreadPool.getInstance(1); a null context or
        // null id string only logs.
        ThreadPool.getInstance(1).submit(new Runnable() {

            @Override
            public void run() {
                if(getContext()!=null&&msgIds!=null) {
                    GeneralApi.loadPushMessage(getContext(), msgIds, new ResponseListener(){

                        @Override
                        public void onSuccess(QDHttpResp response) {
                            // Success is logged only when Result reads as the string "0"; any
                            // other result is silent.
                            if (response != null && response.toJson() != null && "0".equals(response.toJson().optString("Result"))) {
                                Logger.e(logTag, "大额打赏消息回执服务端成功！msgIds=" + msgIds);
                            }
                        }

                        @Override
                        public void onFailure(QDHttpResp response) {
                            Logger.e(logTag, "大额打赏消息回执服务端失败！msgIds=" + msgIds);
                        }
                    });
                }else{
                    Logger.e(logTag, "大额打赏消息回执失败！return" );
                }
            }
        });
    }
    @Override
    public boolean handleMessage(android.os.Message msg) {
        if(msg!=null){
            switch (msg.what){
                case msgShow:
                    if(msg.obj!=null&&msg.obj instanceof Message){
                        Message obj = (Message) msg.obj;
                        // Pairs with the pauseShowing call in hideSurface.
                        PendingMsgManager.getInstance().resumeShowing();
                        // The context must be an Activity here, since its simple class name labels
                        // both the impression and the click.
                        AutoTracker.trackImpression(((Activity)getContext()).getClass()
                                .getSimpleName(),null,null,obj.ActionUrl,"5","globalmsg",null);
                        //(如果需要回执)

                        if(obj.isNeedReceipt==1){
                           // Receipts are sent only when isNeedReceipt equals 1, with the message
                           // id converted to a string.
                           sendReceipt(String.valueOf(obj.MessageId));
                        }
                    }
                    break;
                case msgHide:
                    hideSurface(false);
                    break;
                case msgJump:
                    if(msg.obj!=null){
                        // The payload is the action URL string that onShow put on the surface's
                        // tag.
                        DeepLinkRouter.updateConfig(getContext(), Uri.parse(msg.obj.toString()));
                        hideSurface(true);
                        AutoTracker.trackClick(((Activity)getContext()).getClass().getSimpleName(),"layoutGlobalMsg",msg.obj.toString(),"5","globalmsg",null);

                    }
                    break;
            }
        }
        // Returning false means the Handler's own handleMessage also runs after this callback.
        return false;
    }
}
