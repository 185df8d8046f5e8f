/*
 * Shows the stored contractions in a swipeable list whose adapter is rebuilt each time the screen
 * resumes, so it is the only link between the screen and the data. The menu leads to the add
 * screen, hands an HTML rendering of the history to an email app chosen by the user, or clears
 * every contraction through ContractionTimer after a confirmation dialog and then tells the
 * current adapter to redraw.
 */
package com.gardavo.fullterm.contractiontimer.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.swipe.SwipeItemManagerInterface;
import com.gardavo.fullterm.R;
import com.gardavo.fullterm.contractiontimer.adapter.ContractionListAdapter;
import com.gardavo.fullterm.util.FullTermBaseAppCompatActivity;
import com.gardavo.fulltermlib.contractiontimer.ContractionTimer;
import com.gardavo.fulltermlib.util.EmailHelper;

/**
 * Lists the stored contractions. Its menu adds a contraction by hand, emails the history or
 * deletes every contraction.
 */
public class ContractionListActivity extends FullTermBaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout has a plain toolbar with an up arrow instead of the drawer that the other
        // screens set up, so setupNavigationDrawer is not called.
        setContentView(R.layout.activity_contraction_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null only because setSupportActionBar ran on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter on every return, so contractions added, edited or deleted on other
        // screens show, and a change of the order setting takes effect.
        SuperRecyclerView recList = (SuperRecyclerView) findViewById(R.id.contractionListRecyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        ContractionListAdapter adapter = new ContractionListAdapter();
        // Single mode keeps at most one row's swipe menu open at a time.
        adapter.setMode(SwipeItemManagerInterface.Mode.Single);
        recList.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contraction_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // A contraction added there shows here on return, because onResume builds a new adapter.
        if (id == R.id.menu_action_add_contraction) {
            startActivity(new Intent(this, ContractionAddActivity.class));
            return true;
        } else if (id == R.id.menu_action_operation_email) {
            // ACTION_SENDTO with a bare mailto: URI offers only apps that handle email; no
            // recipient is set, so the user enters one.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contraction History");
            // The HTML is rendered at the moment of the tap and passed as styled text rather than
            // as raw tags.
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(EmailHelper.RenderContractionTimerEmailHtml()));
            // The chooser asks for an app every time instead of using a remembered default.
            startActivity(Intent.createChooser(emailIntent, "Send email..."));
            return true;
        } else if (id == R.id.menu_action_delete_all_contractions) {
            operationDeleteAllContractions();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void operationDeleteAllContractions() {
        // Nothing is deleted until YES is pressed; NO, or dismissing the dialog, leaves the data
        // unchanged.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Delete All Contractions");
        alertDialog.setMessage("Are you sure you want to delete all contractions?");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContractionTimer.getInstance().deleteAllContractions();
                        // The list is looked up again rather than captured, because onResume swaps
                        // in a new adapter each time and getAdapter returns whichever one is
                        // current.
                        SuperRecyclerView recList = (SuperRecyclerView) findViewById(R.id.contractionListRecyclerView);
                        // Makes the current adapter redraw every row now that the store is empty.
                        recList.getAdapter().notifyDataSetChanged();
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
        alertDialog.show();
    }
}
