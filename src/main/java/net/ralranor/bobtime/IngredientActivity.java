/*
 * Sets up an ingredient screen. onCreate loads the layout, binds the back button and serving
 * spinner, and attaches an IngredientAdapter to a vertical list. The adapter's item list is never
 * assigned in the shown code, so the list shows no rows. Nested inside are a GaiaBody subclass and
 * an AsyncTask with a Boolean result.
 */
package net.ralranor.bobtime;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;

import java.util.List;

import net.ralranor.bobtime.util.data.GaiaBody;

public class IngredientActivity extends AppCompatActivity
{
    //-------------- VARIABLE --------------//
    // CONTEXT
    private Context                             mContext;

    // APPLICATION
    private MyApplication                       mApp;

    // RESOURCE
    private ImageButton                         mBtnBack;
    private Spinner                             mSpinnerServing;
    private Button                              mBtnAddAllToCart;
    private RecyclerView                        mRecyclerIngredient;

    // ADAPTER
    private IngredientAdapter                   mAdapterIngredient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ingredient);
        // The application context is kept only to build the list's layout manager below.
        mContext = getApplicationContext();
        mApp = (MyApplication) getApplication();

        mBtnBack = (ImageButton) findViewById(R.id.btn_ingredient_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mSpinnerServing = (Spinner) findViewById(R.id.spinner_ingredient_serving);
        mAdapterIngredient = new IngredientAdapter();
        mRecyclerIngredient = (RecyclerView) findViewById(R.id.recycler_ingredient);
        // Lays the list out vertically and not reversed, using the application context.
        mRecyclerIngredient.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRecyclerIngredient.setAdapter(mAdapterIngredient);
    }

    //-------------- SUBCLASS --------------//
    private static class AddToCartBody extends GaiaBody {

    }

    /**
     * The AsyncTask takes no parameters and reports no progress, and its result is a Boolean.
     * Being static, it holds no reference to the activity.
     */
    private static class AddToCartTask extends AsyncTask<Void, Void, Boolean> {
        private int         mCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * A static nested adapter, so it holds no reference to the enclosing activity.
     */
    private static class IngredientAdapter extends RecyclerView.Adapter<IngredientAdapter.Holder> {
        
        /**
         * Stays null until assigned; getItemCount treats null as an empty list.
         */
        private List<Item> mItems;
        
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {

        }

        @Override
        public int getItemCount() {
            // When the items are null, the count is 0, so RecyclerView has no rows to create or
            // bind.
            return (mItems == null) ? 0 : mItems.size();
        }
        
        public void setItems() {
            
        }

        public static class Item {

        }
        
        public static class Holder extends RecyclerView.ViewHolder {

            public Holder(View itemView) {
                super(itemView);
            }
        }
    }

}
