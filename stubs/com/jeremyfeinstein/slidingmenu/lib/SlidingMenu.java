// Stand-in for SlidingMenu of the SlidingMenu library (not served by any registry).
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A frame that takes over the activity's content and lays the left menu and the right
 * (secondary) menu over it. A menu covers the screen except a strip of behindOffset pixels on the
 * side away from it, where the content stays visible. Menus open and close only through calls,
 * at once (no dragging and no animation), and tell the listeners in the order open, opened or
 * close, closed.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout content;
    private View menu;
    private View secondaryMenu;
    private int behindOffset;

    private OnOpenListener openListener;
    private OnOpenListener secondaryOpenListener;
    private OnOpenedListener openedListener;
    private OnCloseListener closeListener;
    private OnClosedListener closedListener;

    public SlidingMenu(Context context) {
        super(context);
        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Both menus are always available (LEFT_RIGHT, the only mode used), so the mode is not kept.
     */
    public void setMode(int mode) {
    }

    /**
     * Menus are never dragged by touch here, which is what TOUCHMODE_NONE (the only touch mode
     * used) asks for, so the touch modes are not kept.
     */
    public void setTouchModeAbove(int touchMode) {
    }

    public void setTouchModeBehind(int touchMode) {
    }

    /**
     * The menus are drawn without a shadow or a fade.
     */
    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setFadeDegree(float degree) {
    }

    /**
     * Width in pixels of the content strip that stays visible beside an open menu. It may change
     * at any time (for example after a rotation).
     */
    public void setBehindOffset(int offset) {
        behindOffset = offset;
        if (menu != null) {
            menu.setLayoutParams(menuLayoutParams(Gravity.LEFT));
        }
        if (secondaryMenu != null) {
            secondaryMenu.setLayoutParams(menuLayoutParams(Gravity.RIGHT));
        }
    }

    /**
     * Moves the views of the activity's content frame into this menu and puts this menu in their
     * place, so the action bar stays above and only the content is covered (SLIDING_CONTENT, the
     * only style used).
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        while (contentParent.getChildCount() > 0) {
            View child = contentParent.getChildAt(0);
            contentParent.removeViewAt(0);
            content.addView(child);
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        menu = view;
        menu.setVisibility(GONE);
        addView(menu, menuLayoutParams(Gravity.LEFT));
    }

    public void setSecondaryMenu(View view) {
        secondaryMenu = view;
        secondaryMenu.setVisibility(GONE);
        addView(secondaryMenu, menuLayoutParams(Gravity.RIGHT));
    }

    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        secondaryOpenListener = listener;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    /**
     * True while either menu is showing; isSecondaryMenuShowing tells which one.
     */
    public boolean isMenuShowing() {
        return isVisible(menu) || isSecondaryMenuShowing();
    }

    public boolean isSecondaryMenuShowing() {
        return isVisible(secondaryMenu);
    }

    /**
     * Closes an open menu, or else opens the left one.
     */
    public void toggle(boolean animate) {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu(animate);
        }
    }

    /**
     * Opens the left menu. Nothing happens while it is already showing.
     */
    public void showMenu(boolean animate) {
        show(menu, openListener);
    }

    /**
     * Opens the right menu. Nothing happens while it is already showing.
     */
    public void showSecondaryMenu(boolean animate) {
        show(secondaryMenu, secondaryOpenListener);
    }

    private void show(View side, OnOpenListener listener) {
        if (side == null || isVisible(side)) {
            return;
        }
        if (listener != null) {
            listener.onOpen();
        }
        side.setVisibility(VISIBLE);
        if (openedListener != null) {
            openedListener.onOpened();
        }
    }

    private void showContent() {
        if (closeListener != null) {
            closeListener.onClose();
        }
        if (menu != null) {
            menu.setVisibility(GONE);
        }
        if (secondaryMenu != null) {
            secondaryMenu.setVisibility(GONE);
        }
        if (closedListener != null) {
            closedListener.onClosed();
        }
    }

    private LayoutParams menuLayoutParams(int gravity) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity);
        if (gravity == Gravity.LEFT) {
            params.rightMargin = behindOffset;
        } else {
            params.leftMargin = behindOffset;
        }
        return params;
    }

    private static boolean isVisible(View view) {
        return view != null && view.getVisibility() == VISIBLE;
    }
}
