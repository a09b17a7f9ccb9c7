/*
 * Stand-in for the com.yydcdut.sdlv library (not served by any registry here): the set of slide
 * menu items for SlideAndDragListView, written from CheckListActivity's calls.
 */
package com.yydcdut.sdlv;

import java.util.ArrayList;
import java.util.List;

public class Menu {
    private final List<MenuItem> mItems = new ArrayList<>();

    public Menu(boolean overlay) {
    }

    public void addItem(MenuItem item) {
        mItems.add(item);
    }

    List<MenuItem> getItems(int direction) {
        List<MenuItem> items = new ArrayList<>();
        for (MenuItem item : mItems) {
            if (item.direction == direction) {
                items.add(item);
            }
        }
        return items;
    }
}
