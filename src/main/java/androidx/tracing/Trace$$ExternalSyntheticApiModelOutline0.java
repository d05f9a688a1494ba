package androidx.tracing;

import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewOutlineProvider;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;

/**
 * Each method calls a View method added in a later Android API level, so callers must check
 * Build.VERSION.SDK_INT first; on an older device the call throws NoSuchMethodError.
 */
public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static void m(AppBarLayout appBarLayout, boolean isCluster) {
        // setKeyboardNavigationCluster needs API 26.
        appBarLayout.setKeyboardNavigationCluster(isCluster);
    }

    public static void m$1(AppBarLayout appBarLayout, boolean touchscreenBlocksFocus) {
        appBarLayout.setTouchscreenBlocksFocus(touchscreenBlocksFocus);
    }

    public static StateListAnimator m(AppBarLayout appBarLayout) {
        return appBarLayout.getStateListAnimator();
    }

    public static void m(BottomAppBar bottomAppBar, int color) {
        // Ambient and spot shadow colors need API 28; below that neither setter exists.
        bottomAppBar.setOutlineAmbientShadowColor(color);
    }

    public static void m(MaterialCardView materialCardView, boolean clipToOutline) {
        materialCardView.setClipToOutline(clipToOutline);
    }

    public static void m(RecyclerView recyclerView, Context context, int[] styleable, AttributeSet attrs, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        // saveAttributeDataForStyleable needs API 29, the highest level in this class.
        recyclerView.saveAttributeDataForStyleable(context, styleable, attrs, typedArray, defStyleAttr, defStyleRes);
    }

    public static void m(Chip chip) {
        chip.invalidateOutline();
    }

    public static void m(Chip chip, ViewOutlineProvider viewoutlineprovider) {
        chip.setOutlineProvider(viewoutlineprovider);
    }

    public static ViewOutlineProvider m_3(AppBarLayout appBarLayout) {
        return appBarLayout.getOutlineProvider();
    }

    public static void m$1(BottomAppBar bottomAppBar, int color) {
        bottomAppBar.setOutlineSpotShadowColor(color);
    }

    public static void m(ViewPager2 viewPager2, Context context, int[] styleable, AttributeSet attrs, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        viewPager2.saveAttributeDataForStyleable(context, styleable, attrs, typedArray, defStyleAttr, defStyleRes);
    }

    public static Drawable m_2(AppBarLayout appBarLayout) {
        // View.getForeground needs API 23.
        return appBarLayout.getForeground();
    }
}
