/*
 * Displays fixed license and credits text and offers a button that opens an open-source license
 * page in a browser. onCreate binds the views, wires the button, fills the text through Init and
 * then applies the dark-mode overlay from ConfigManager.USE_DARKMODE, so both Init and SetDarkMode
 * rely on the views being bound first.
 */
package com.torvivik.myapplication;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torvivik.myapplication.constant.ConfigManager;

public class LicenseActivity extends AppCompatActivity {
    FrameLayout layout_darkmode;
    TextView tv_license;
    Button btn_license;

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.activity_license);

        layout_darkmode = findViewById(R.id.layout_darkmode);
        tv_license = findViewById(R.id.tv_license);
        btn_license = findViewById(R.id.btn_license);

        // Opens the page with ACTION_VIEW, so any installed app that handles web links can show
        // it.
        btn_license.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://opensource.org/licenses")));
            }
        });

        Init();

        // Dark mode
        SetDarkMode(ConfigManager.USE_DARKMODE);
    }

    /**
     * The same overlay switch as the information screen: VISIBLE when dark mode is on, GONE
     * otherwise, so the hidden overlay takes no layout space.
     */
    void SetDarkMode(boolean _dark) {
        if(_dark) {
            layout_darkmode.setVisibility(View.VISIBLE);
        }
        else {
            layout_darkmode.setVisibility(View.GONE);
        }
    }

    void Init() {
        // Builds the whole credits text in one StringBuilder chain: font sources, a numbered list
        // of English fonts, the icon license and the Apache License 2.0 notice. The text is fixed
        // in code rather than read from string resources, so it stays the same in every app
        // language.
        StringBuilder sb = new StringBuilder();
        sb.append("[Font License]")
            .append("\n\n").append("1. 마포 브랜드 서체 \n").append("https://www.mapo.go.kr/site/main/content/mapo04010201 \n\n")
                .append("2. 넥슨 코리아 폰트 \n")
                .append("넥슨 고딕, 넥슨 빼찌체, 넥슨 풋볼 고딕, 넥슨 메이플스토리 \n")
                .append("http://levelup.nexon.com/font/index.aspx \n\n")
                .append("[English Font]").append("\n\n")
                .append("1001Fonts Free For Commercial Use License (FFC)").append("\n\n")
                .append("https://www.1001fonts.com/")
                .append("\n").append("1. abscissa")
                .append("\n").append("2. alpha_thin ")
                .append("\n").append("3. architext")
                .append("\n").append("4. black chancery")
                .append("\n").append("5. gooddog plain")
                .append("\n").append("6 hoffmanhand")
                .append("\n").append("7 segan")
                .append("\n").append("8. steel city comic").append("\n")
                .append("\n\n\n\n")
                .append("[Icon License]")
                .append("\n\n").append("2021 Sample All license achieved")
                .append("\n\n").append("contact@mail.example").append("\n\n")
                .append("\n\n\n\n")
                .append("Copyright 2020 Sample Studio").append("\n\n")
                .append("Licensed under the Apache License, Version 2.0 (the License)").append("\n")
                .append("you may not use this file except in compliance with the License.").append("\n")
                .append("You may obtain a copy of the License at").append("\n")
                .append("http://www.apache.org/licenses/LICENSE-2.0").append("\n")
                .append("Unless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied. See the License for the specific language governing permissions and limitations under the License.").append("\n")
                .append("\n\n");
        // Set once at creation; nothing else on this screen changes the text afterwards.
        tv_license.setText(sb.toString());
    }
}
