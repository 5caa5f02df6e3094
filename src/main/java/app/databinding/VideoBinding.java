/*
 * Abstract data-binding class for the video layout: it exposes the thumbnail, the play and overlay
 * icons and the WebBasedVideoView as public fields, and declares no model setter.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.resources.LayoutRes;

import com.lanrilor.visionux.ui.components.video.WebBasedVideoView;

public abstract class VideoBinding extends ViewDataBinding
{
    public AppCompatImageView thumbnail;
    public ImageView playIcon;
    public AppCompatImageView overlayIcon;
    public WebBasedVideoView videoView;

    protected VideoBinding(Object obj, View root, int localFieldCount)
    {
        super(obj, root, localFieldCount);
    }

    public static VideoBinding inflate (LayoutInflater inflater)
    {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Parent is null and attachToParent false, so the caller adds getRoot() to its container; the
     * one-argument form passes the default component.
     */
    public static VideoBinding inflate(LayoutInflater inflater, DataBindingComponent component)
    {
        return DataBindingUtil.inflate(inflater, LayoutRes.LAYOUT_VIDEO, null, false, component);
    }
}
