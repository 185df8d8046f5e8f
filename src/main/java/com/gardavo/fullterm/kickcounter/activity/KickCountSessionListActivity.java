/*
 * Lists saved kick-count sessions in a SuperRecyclerView and can email the full session history.
 * onCreate only sets the layout. The toolbar, up navigation, analytics event and a new list
 * adapter are all set up in onResume, so the list gets a fresh adapter each time the screen
 * returns to the foreground, for example after a session is deleted on the edit screen.
 */
package com.gardavo.fullterm.kickcounter.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.swipe.SwipeItemManagerInterface;
import com.gardavo.fullterm.R;
import com.gardavo.fullterm.kickcounter.adapter.KickCountSessionListAdapter;
import com.gardavo.fullterm.util.FullTermBaseAppCompatActivity;
import com.gardavo.fulltermlib.util.EmailHelper;

public class KickCountSessionListActivity extends FullTermBaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kick_count_session_list);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.kick_counter_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The body is the whole history rendered by EmailHelper and converted from HTML to styled
        // text; returning true marks the item as handled, so the superclass does not see it.
        if (id == R.id.menu_action_operation_email) {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Kick Count Session History");
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(EmailHelper.RenderKickCounterEmailHtml()));
            startActivity(Intent.createChooser(emailIntent, "Send email..."));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume(){
        super.onResume();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must become the action bar before getSupportActionBar is used a few lines
        // below.
        setSupportActionBar(toolbar);

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("KickSessionListViewed", null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SuperRecyclerView recList = (SuperRecyclerView)findViewById(R.id.kickSessionListRecyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        KickCountSessionListAdapter adapter = new KickCountSessionListAdapter();
        // Single mode lets only one row be swiped open at a time.
        adapter.setMode(SwipeItemManagerInterface.Mode.Single);
        recList.setAdapter(adapter);
    }
}
