package me.tangle.uil.core.listener;

/**
 * Listener with empty callbacks: override only the ones needed.
 */
public class SimpleImageLoadingListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
}
