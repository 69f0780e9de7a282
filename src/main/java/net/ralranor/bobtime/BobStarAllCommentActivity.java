/*
 * Shows the bob star comment layout and does no other setup.
 */
package net.ralranor.bobtime;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BobStarAllCommentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bob_star_all_comment);


    }
}
