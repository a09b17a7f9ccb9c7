/*
 * Stand-in for the com.yydcdut.sdlv library (not served by any registry here): one slide menu
 * button (direction 1 = left side, -1 = right side), written from CheckListActivity's calls.
 */
package com.yydcdut.sdlv;

import android.graphics.drawable.Drawable;

public class MenuItem {
    int width;
    Drawable background;
    String text;
    int textColor;
    int textSize;
    int direction = 1;

    public static class Builder {
        private final MenuItem mItem = new MenuItem();

        public Builder setWidth(int width) {
            mItem.width = width;
            return this;
        }

        public Builder setBackground(Drawable background) {
            mItem.background = background;
            return this;
        }

        public Builder setText(String text) {
            mItem.text = text;
            return this;
        }

        public Builder setTextColor(int textColor) {
            mItem.textColor = textColor;
            return this;
        }

        public Builder setTextSize(int textSize) {
            mItem.textSize = textSize;
            return this;
        }

        public Builder setDirection(int direction) {
            mItem.direction = direction;
            return this;
        }

        public MenuItem build() {
            return mItem;
        }
    }
}
