/*
 * Shows the result of a trade: the message from the launching intent, with a success or cancel
 * image and title chosen by whether the trade response number is above zero. The back arrow, the
 * done text and a delayed timer all end the screen through onBackPressed, which clears context so
 * that the timer does nothing for a screen that has already closed.
 */
package com.melvenex.terminalPart;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenex.R;

public class TradeConformationActivity extends AppCompatActivity {
    Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_conformation);
        context = this;

        ImageButton back_btn = (ImageButton) findViewById(R.id.comman_done);
        back_btn.setImageResource(R.drawable.ic_arrow_back);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView title_text = (TextView) findViewById(R.id.title_text);

        TextView done = (TextView) findViewById(R.id.done_text);
        done.setVisibility(View.VISIBLE);
        TextView tv = (TextView) findViewById(R.id.textView1);
        ImageView iv = (ImageView) findViewById(R.id.imageView1);

        String message = getIntent().getStringExtra("String_to_show");
        // The response arrives as a string and is trimmed and parsed; any value above zero counts
        // as success, so 0 or a negative number shows the failure image and title.
        int trade_response = Integer.parseInt(getIntent().getStringExtra("String_traderesponse").trim());
        if (trade_response > 0) {
            tv.setText(message);
            iv.setImageResource(R.drawable.success);
            title_text.setText(R.string.trade_succesfully);
        } else {
            tv.setText(message);
            iv.setImageResource(R.drawable.cancel);
            title_text.setText(R.string.trade_un_succesfully);
        }

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Close automatically unless the user has already left the screen
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null context means onBackPressed already ran or the screen was destroyed, so
                // the screen is not closed twice.
                if(context!=null) {
                    onBackPressed();
                }
            }
        },3800);

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default closing transition with the fade animations.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        context = null;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        context = null;
    }
}
