package com.torvivik.myapplication;

import org.junit.Test;

public class SmokeTest extends AppTest {
    @Test
    public void everyScreenOpens() {
        Class<?>[] all = {MainActivity.class, NoteListActivity.class, NoteActivity.class, CheckListActivity.class,
                PasswordActivity.class, FindActivity.class, LicenseActivity.class, ConfigActivity.class,
                InformActivity.class, TagActivity.class, FontActivity.class, BGActivity.class};
        for (Class<?> c : all) {
            System.out.println("OPEN " + c.getSimpleName());
            start((Class) c);
            idle();
        }
    }
}
