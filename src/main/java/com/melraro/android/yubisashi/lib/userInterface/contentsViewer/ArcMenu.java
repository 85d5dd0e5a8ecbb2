/*
 * Fans a fixed set of menu views out in a quarter-circle around a tap point inside a base view,
 * animating each to its slot, and later animates them back to a point and hides them. popMenus
 * chooses the arc direction from which quadrant of the base view was tapped and clamps every
 * position inside it. CloseMenu attaches a listener that hides all views once an animation ends or
 * is cancelled. popMenus then clears that listener so the next opening is not hidden.
 */
package com.melraro.android.yubisashi.lib.userInterface.contentsViewer;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class ArcMenu {
    int[] _viewIds = null;
    Context _context = null;
    int _baseId;
    public ArcMenu(Context c,int baseId,int[] viewIds){
        _context = c;
        _viewIds = viewIds;
        _baseId = baseId;
    }

    /**
     * The context given to the constructor must be an Activity, since every view lookup goes
     * through this cast.
     */
    private Activity getActivity() {
        return (Activity)_context;
    }
    /**
     * メニューを表示するために、ぐりぐり動かしてみる。
     * @param x
     * @param y
     */
    public void popMenus(float x,float y){
        float r=getRadius();
        View baseView=getActivity().findViewById(_baseId);
        Rect rBase=new Rect();
        baseView.getLocalVisibleRect(rBase);
        //タップ位置に応じて開始角度と角度の刻みを決める
        int n = _viewIds.length;
        float stepdeg;
        float startDeg;
        // The arc opens away from the tap's quadrant. A tap right of centre steps negatively,
        // either from straight up (tap below centre) or from the left (tap above centre). A tap
        // left of centre steps positively, either from straight up or from the right.
        if(rBase.centerX()<x) {
            // Uses integer division, so with 4 views the step is 90/3 = 30 degrees and the angles
            // run, for example, 0, -30, -60, -90.
            stepdeg = -(90 / (n - 1));
            if(rBase.centerY()<y) {

                startDeg = 0;
            } else {
                startDeg = 270;
            }

        }else {
            stepdeg = 90 / (n - 1);
            if(rBase.centerY()<y) {

                startDeg = 0;
            } else {
                startDeg = 90;
            }
        }
        float deg=startDeg;
        for(int id:_viewIds) {
            View view= getActivity().findViewById(id);
            float ofx=view.getWidth()/2;
            float ofy=view.getHeight()/2;
            // Places each view at its animation start point before the move, offset from the tap
            // by half its size.
            view.setX(x+ofx);
            view.setY(y+ofy);
            // Angles are measured clockwise from straight up: 0 points up, 90 right and 270 left.
            // Because screen y grows downward, ny is subtracted below. With r = 120 and deg 0 the
            // view centre goes 120 px above the tap.
            float nx = (float)(r * Math.sin(Math.toRadians(deg)));
            float ny = (float)(r * Math.cos(Math.toRadians(deg)));
            float posx = x + nx - ofx;
            float posy = y - ny - ofy;
            // Keeps the view fully within the base view's visible width and height; a target past
            // the right edge is pulled back to width minus view width.
            posx = Math.max(0, Math.min(rBase.width() - ofx *2, posx));
            posy = Math.max(0, Math.min(rBase.height() - ofy * 2, posy));
            view.animate().x(posx).y(posy).setDuration(200);
            view.setVisibility(View.VISIBLE);
            deg+=stepdeg;
            // Removes the hide listener left by CloseMenu. Without this, the end of this opening
            // animation would make the views invisible again.
            view.animate().setListener(null);
        }
    }
    /**
     * 表示されているメニューを隠すために、ぐりぐり動かしてみる。
     * @param x
     * @param y
     */

    public void CloseMenu(float x, float y) {
        for(int id:_viewIds) {
            View view= getActivity().findViewById(id);
            view.animate().x(x).y(y).setDuration(200).alpha(100).alphaBy(0f);
            // Each view's animation ends or cancels separately, so hideViews runs once per view,
            // and each run hides all of them.
            view.animate().setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    hideViews();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    hideViews();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        }

    }
    /**
     * Stops at the first view that cannot be found, so any views after it in _viewIds stay as they
     * are.
     */
    private void hideViews(){
        for(int id:_viewIds) {
            Activity act = getActivity();
            if(act==null){
                break;
            }
            View view = act.findViewById(id);
            if(view==null){
                break;
            }
            view.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * 半径を求める。
     * @return
     */
    private float getRadius() {
        View view= getActivity().findViewById(_viewIds[0]);
        // The radius is 1.5 times the width of the first menu view, so an 80 px wide view gives a
        // 120 px radius. The view must already be laid out for its width to be non-zero.
        Double r=(view.getWidth())*1.5;
        return r.floatValue();
    }

}
