package com.ralrono.framework;

import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.adapter.EntryListAdapter;
import com.ralrono.datasource.VaultModel;
import com.ralrono.sorting.VaultSortType;
import com.ralrono.strategy.ActionStrategy;
import com.ralrono.strategy.FragmentStrategy;
import com.ralrono.strategy.QuickActionStrategy;
import com.ralrono.strategy.TypeStrategy;
import com.ralrono.util.VaultHelper;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * Lists the vault entries of one item type, with a favourites toggle, a sort menu and a search
 * box.
 */
public class VaultListFragment extends ListFragment implements Constants {

    protected Activity mActivity;
    protected VaultModel mModel;
    protected FragmentStrategy mFragStrat;
    protected View mLayout;
    protected boolean mShowingFavs;
    protected QuickAction mSortAction;
    protected TypeStrategy mTypeStrat;
    protected FavActionButton mFavsBtn;
    protected String mSearchTerm;

    public VaultListFragment() {
        super();
        // The FragmentStrategy is bound to this fragment; the add button and list item clicks go
        // through it.
        mFragStrat = new FragmentStrategy(this);
        mModel = VaultModel.getInstance();
    }

    /**
     * Optionally set the Activity for this Fragment if it should be different
     * from the default current Activity.
     *
     * @param activity Android Activity
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Set up the Fragment for the specified item type.
     *
     * @param type item type
     */
    public void setItemType(int type) {
        // Reads mLayout, so call this only after onCreateView. It also sets mTypeStrat, which
        // toggleFavs, search and item clicks all use.
        mSortAction = createSortQuickAction(type);
        mTypeStrat = TypeStrategy.forKey(type);

        ViewGroup actionButtons = (ViewGroup) mLayout.findViewById(R.id.frag_btn_container);
        View addButton;
        switch (mTypeStrat.getType()) {
            case PRODUCT:
                addButton = actionButtons.findViewById(R.id.add_action_btn);
                // Only products get an add action. The fragment class comes from the type strategy
                // and is created with mActivity at click time.
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VaultFragment addFrag = (VaultFragment) Fragment.instantiate(mActivity, mTypeStrat.getAddClass().getName());
                        mFragStrat.addFragment(addFrag);
                    }
                });
                break;
            case NOTE:
                addButton = actionButtons.findViewById(R.id.add_action_btn);
                // NOTE runs on into UPLOAD, and both hide the add button. INVISIBLE still keeps
                // its space in the layout. Any other type leaves the button as inflated.
                addButton.setVisibility(View.INVISIBLE);
            case UPLOAD:
                addButton = actionButtons.findViewById(R.id.add_action_btn);
                addButton.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_vault_list, container, false);
        ViewGroup actionButtons = (ViewGroup) mLayout.findViewById(R.id.frag_btn_container);
        ActionStrategy actStrat = new ActionStrategy();
        actStrat.createListActions(actionButtons);

        // mFavsBtn and mLayout must be set before createActionHandlers, because it uses both.
        mFavsBtn = (FavActionButton) mLayout.findViewById(R.id.favs_action_btn);
        createActionHandlers(actionButtons);

        return mLayout;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();
        // With the flag preset to true, toggleFavs flips it to false, so the first load shows all
        // entries. The two toggle() calls on the button cancel out, leaving it in the "all" state.
        mShowingFavs = true;
        mFavsBtn.toggle();
        toggleFavs();
    }

    /**
     * Toggle between showing all or favorite items and trigger a list refresh.
     */
    protected void toggleFavs() {
        // The button and the flag flip together so they stay in step. The reload keeps any current
        // search term.
        mFavsBtn.toggle();
        mShowingFavs = !mShowingFavs;
        mTypeStrat.loadEntries(this, mSearchTerm, mShowingFavs);
    }

    /**
     * Add an onClick handler for each item in the action bar.
     *
     * @param container action button container
     */
    public void createActionHandlers(ViewGroup container) {
        // Inside the anonymous listeners below, this means the listener, so the fragment is
        // captured here.
        final VaultListFragment vlf = this;

        View.OnClickListener favsClick = new View.OnClickListener() {
            public void onClick(View v) {
                toggleFavs();
            }
        };
        mFavsBtn.setOnClickListener(favsClick);

        final View sortBtn = container.findViewById(R.id.sort_action_btn);
        sortBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the menu built by setItemType for the current item type.
                mSortAction.show(sortBtn);
            }
        });

        final EditText searchText = (EditText) mLayout.findViewById(R.id.frag_search_text);
        searchText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                CharSequence searchCs = v.getText();
                // Empty text is stored as null, so a blank search and no search both load the
                // unfiltered list.
                if (searchCs != null && searchCs.length() != 0) {
                    mSearchTerm = searchCs.toString();
                } else {
                    mSearchTerm = null;
                }

                // Reload the items and show the list
                mTypeStrat.setupListAdapter(vlf, mSearchTerm, mShowingFavs);

                // Hide soft keyboard
                VaultHelper.hideKeyboard(searchText);

                // Returning false leaves the action unconsumed, so the editor may still run its
                // default handling.
                return false;
            }
        });

        View searchBtn = container.findViewById(R.id.search_action_btn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                View searchContainer = mLayout.findViewById(R.id.frag_search_container);
                boolean isShowing = searchContainer.getVisibility() == View.VISIBLE;
                // The search button toggles: if the box is open it cancels the search, otherwise
                // it opens the box and the keyboard.
                if (isShowing) {
                    cancelSearch();
                } else {
                    searchContainer.setVisibility(View.VISIBLE);

                    // Show soft keyboard
                    VaultHelper.showKeyboard(mActivity, searchText);
                }
            }
        });

        View searchDismiss = mLayout.findViewById(R.id.frag_search_dismiss);
        searchDismiss.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelSearch();
            }
        });
    }

    public void cancelSearch() {
        // The term is cleared first so that later loads do not filter by it. The favourites filter
        // is kept.
        mSearchTerm = null;

        // Hide the soft keyboard
        EditText searchText = (EditText) mLayout.findViewById(R.id.frag_search_text);
        VaultHelper.hideKeyboard(searchText);

        // Hide and clear the search box
        searchText.setText(null);
        // GONE also removes the box's space from the layout.
        mLayout.findViewById(R.id.frag_search_container).setVisibility(View.GONE);

        // Reload the items without the search term
        mTypeStrat.setupListAdapter(this, null, mShowingFavs);
    }

    /**
     * Change the sort type for this list.
     *
     * @param sortType VaultSortType
     */
    public void setSort(VaultSortType sortType) {
        // get a reference to the list adapter
        EntryListAdapter listAdapter = (EntryListAdapter) getListAdapter();
        // Before the list is loaded there is no adapter, and the sort is dropped.
        if (listAdapter != null) {
            // The sort type is stored before reSort so the adapter keeps it.
            listAdapter.setSortType(sortType);
            listAdapter.reSort(sortType);
        }
    }

    /**
     * When a list item is clicked, show its view screen.
     *
     * @param l        list
     * @param v        view
     * @param position position
     * @param id       id
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Send the selected position to the FragmentStrategy's listItemClicked method
        mFragStrat.listItemClicked(position, null, mTypeStrat.getViewClass(), mShowingFavs);
    }

    /**
     * Create an QuickAction for the options under the sort button
     *
     * @return QuickAction for sort menu
     */
    protected QuickAction createSortQuickAction(int type) {
        // create any sort options that are generic and have been defined as QuickAction items
        QuickActionStrategy qas = new QuickActionStrategy(mActivity, type);
        // Generic items from QuickActionStrategy come first, then Alphabetical and Popular are
        // appended.
        QuickAction qa = qas.createGenericQuickAction();

        ActionItem alphaCatItem = new ActionItem();
        alphaCatItem.setTitle(getString(R.string.alphaLbl));
        alphaCatItem.setIcon(getResources().getDrawable(R.drawable.ic_menu_sort_alphabetically));
        qa.addActionItem(alphaCatItem);

        ActionItem rankCatItem = new ActionItem();
        rankCatItem.setTitle(getString(R.string.popularLbl));
        rankCatItem.setIcon(getResources().getDrawable(R.drawable.ic_menu_sort_by_size));
        qa.addActionItem(rankCatItem);

        qa.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            public void onItemClick(int pos) {
                VaultSortType sortType = VaultSortType.ALPHANUMERIC;
                // Only position 1 selects RANKING. Every other position, including 0, sorts
                // alphanumerically.
                if (pos == 1) {
                    // if the "Popular" is selected
                    sortType = VaultSortType.RANKING;
                }
                setSort(sortType);
            }
        });

        return qa;
    }
}
