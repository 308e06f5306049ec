/*
 * Gallery item that pairs two drawable resource ids and a favorite flag with the sounds it plays.
 * start plays one chosen Sound. stop and destroy release every Sound in a separate list, so the
 * two sound fields are managed on their own.
 */
package com.landazo.soundmachinelite;

import java.util.List;

public class Image {

    public final String TAG = getClass().getSimpleName();
    private int imageResourceId;
    private int favoriteImageResourceId;
    private boolean favorite;
    private Sound sound;
    /**
     * Set at construction or through setPosition; nothing here checks it.
     */
    private int position;
    /**
     * Only this list is released by destroy. The single sound field is released only if it also
     * appears here.
     */
    private List<Sound> soundResources;

    public Image(int imageResourceId, int favoriteImageResourceId,
                 boolean favorite, int position) {
        this.imageResourceId = imageResourceId;
        this.favoriteImageResourceId = favoriteImageResourceId;
        this.favorite = favorite;
        this.position = position;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public void setImageResourceId(int imageResourceId) {
        this.imageResourceId = imageResourceId;
    }

    public int getFavoriteImageResourceId() {
        return favoriteImageResourceId;
    }

    public void setFavoriteImageResourceId(int favoriteImageResourceId) {
        this.favoriteImageResourceId = favoriteImageResourceId;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public Sound getSound() {
        return sound;
    }

    public void setSound(Sound sound) {
        this.sound = sound;
    }

    /**
     * Does nothing when no sound has been set.
     */
    public void start() {
        if (sound != null) {
            sound.start();
        }
    }

    /**
     * Releases the players rather than pausing them, so the sounds must be built again before
     * start can play.
     */
    public void stop() {
        destroy();
    }

    /**
     * Skips everything when no list was set. Each Sound cancels its timer and releases its
     * MediaPlayer.
     */
    public void destroy() {
        if (soundResources != null) {
            for (Sound s : soundResources) {
                s.destroy();
            }
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSoundResource(List<Sound> soundResources) {
        this.soundResources = soundResources;
    }
}
