/*
 * The page screen: BaseActivity inflates activity_page, then this writes the activity's title into
 * page_name. Subclasses such as FallbackActivity therefore show their own title.
 */
package com.torrira.klf.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.torrira.klf.R;
import com.torrira.klf.base.BaseActivity;

public class MainActivity extends BaseActivity {

    @Override
    public int onLayoutView() {
        return R.layout.activity_page;
    }

    @Override
    public void onCreateAfter(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.page_name)).setText(getTitle());
    }
}
