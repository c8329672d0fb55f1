/*
 * Runs a keyword search over three swipeable result pages (apps, strategy articles, gifts), each
 * backed by its own fragment in one pager. onCreate reads the keyword and page type from the
 * launching intent. applyPageType picks the starting page and gives the keyword to all three
 * fragments as arguments, then initViews builds the pager and bindListeners wires up the tabs,
 * suggestions and search button. Typing looks up matching titles in a local store and lists them
 * under the input; choosing one or pressing search forwards the keyword to the current page's
 * fragment only. Changing pages restyles the tabs and re-runs the search on the newly shown
 * fragment.
 */
package cn.lorvaria.phoneassist;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.adapter.SuggestAdapter;
import cn.lorvaria.phoneassist.database.CleanDataDao;
import cn.lorvaria.phoneassist.fragment.SearchGiftFragment;
import cn.lorvaria.phoneassist.fragment.SearchStrategyFragment;
import cn.lorvaria.phoneassist.fragment2.SearchAppFragment;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends FragmentActivity implements ViewPager.OnPageChangeListener{
	private ImageView searchButton;
	private EditText searchInput;
	private String keyword;
	/**
	 * Launch mode read from the intent: 1, 9 and 10 start on the app, strategy and gift pages; 2
	 * to 4 only set channel.
	 */
	private int pageType=1;
	private LinearLayout backLayout;
	private ImageView clearButton;
	private TextView appTab,strategyTab,giftTab;
	private Typeface normalTypeface, boldTypeface;
	/**
	 * Static and public, so it is reachable through the class itself; each initViews call replaces
	 * it with this instance's pager.
	 */
	public static ViewPager viewPager;
	private SearchPagerAdapter pagerAdapter;
	private FragmentManager fragmentManager;
	private SearchAppFragment appFragment;
	private SearchStrategyFragment strategyFragment;
	private SearchGiftFragment giftFragment;
	private ArrayList<Fragment> fragments;
	/**
	 * Index of the selected page (0 app, 1 strategy, 2 gift); onPageSelected reads the previous
	 * value before overwriting it, and search uses it to choose a fragment.
	 */
	private int currentPage=0;
	private String channel;
	private String encodedKeyword;
	private CleanDataDao suggestHelper;
	private ListView suggestList;
	/**
	 * Replaced by a whole new list on each non-blank lookup rather than refilled.
	 */
	private List<String> suggestions;
	private SuggestAdapter suggestAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.activity_search_result);
		// The default family in normal and bold weight, swapped onto the tabs to mark which one is
		// selected.
		normalTypeface = Typeface.create((Typeface) null, Typeface.NORMAL);
		boldTypeface = Typeface.create((Typeface) null, Typeface.BOLD);
		keyword=getIntent().getStringExtra("keyword");
		// If the extra is missing the field's initial 1 is kept, so the app page is searched.
		pageType=getIntent().getIntExtra("pageType", pageType);
		fragmentManager=getSupportFragmentManager();
		appFragment=new SearchAppFragment();
		strategyFragment=new SearchStrategyFragment();
		giftFragment=new SearchGiftFragment();
		suggestHelper=CleanDataDao.getInstance(this);
		suggestions=new ArrayList<String>();
		// Must run before initViews: fragment arguments can only be set before the fragments are
		// attached by the adapter, and currentPage must be chosen before the pager is moved to it.
		applyPageType();
		initViews();
		bindListeners();
	}

	private void initViews() {
		searchButton=(ImageView) findViewById(R.id.search_result_sure_btn);
		searchInput=(EditText) findViewById(R.id.search_result_content_et);
		backLayout=(LinearLayout) findViewById(R.id.lin_back);
		clearButton=(ImageView) findViewById(R.id.search_result_content_delete);
		appTab=(TextView) findViewById(R.id.tv_search_result_app);
		strategyTab=(TextView) findViewById(R.id.tv_search_result_strategy);
		giftTab=(TextView) findViewById(R.id.tv_search_result_gift);
		viewPager = (ViewPager) findViewById(R.id.viewpager_search_result);
		suggestList=(ListView) findViewById(R.id.lv_suggest);
		searchInput.setText(keyword);
		// Puts the cursor after the keyword, which requires the intent to supply a non-null
		// keyword extra.
		searchInput.setSelection(keyword.length());
		// hide the hint while the field has focus and restore it afterwards
		searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {		
			@Override
			public void onFocusChange(View v, boolean hasFocus) {		
				if (!hasFocus) {				
					// Restores the hint that was saved into the tag when focus was gained.
					searchInput.setHint(searchInput.getTag().toString());			
				}else{				
					String tag = searchInput.getHint().toString();			
					searchInput.setTag(tag);			
					searchInput.setHint("");					
				}			
			}		
		});
		fragments=new ArrayList<Fragment>();
		fragments.add(appFragment);
		fragments.add(strategyFragment);
		fragments.add(giftFragment);
		// With three pages, a limit of 3 keeps every page's fragment in place instead of releasing
		// off-screen ones.
		viewPager.setOffscreenPageLimit(3);
		pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		// The page listener is attached only on the next line, so this first selection does not
		// trigger the tab restyling or search in onPageSelected.
		viewPager.setCurrentItem(currentPage);
		viewPager.setOnPageChangeListener(this);
	}

	private void bindListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchResultActivity.this.finish();
			}
		});
		appTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tab indexes 0, 1 and 2 follow the order in which the fragments were added to the
				// list.
				viewPager.setCurrentItem(0);
			}
		});
		strategyTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
		giftTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(2);
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Looks up titles with the trimmed text; for example "  ab " queries "ab", while
				// blank text only hides the list.
				suggestions.clear();
				if(s.toString().trim().equals(""))
					suggestList.setVisibility(View.GONE);
				else
				{
					suggestions=suggestHelper.searchTitles(s.toString().trim());
					if(suggestions.size()==0)
						suggestList.setVisibility(View.GONE);
					else
					{
						suggestList.setVisibility(View.VISIBLE);
						// A new adapter is built on every keystroke that has matches, wrapping the
						// freshly returned list.
						suggestAdapter=new SuggestAdapter(getApplicationContext(), suggestions);
						suggestList.setAdapter(suggestAdapter);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Together with afterTextChanged, keeps the caret at the end of the text after
				// every edit.
				searchInput.setSelection(s.length());				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Selection.setSelection(s, s.length());
				// Tested without trimming, so a space-only input still shows the clear button.
				if (!s.toString().equals("")) {
					clearButton.setVisibility(View.VISIBLE);
				}else{
					clearButton.setVisibility(View.GONE);
				}
			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting empty text fires the watcher, which then hides both the suggestions and
				// the clear button.
				searchInput.setText("");
				
			}
		});
		suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Takes the keyword from the tapped row's text view, not from the suggestions
				// list.
				TextView suggestTV=(TextView) view.findViewById(R.id.suggest_item_text);
				String keyword=suggestTV.getText().toString().trim();
				if("".equals(keyword))
		        {    
		        	Toast.makeText(SearchResultActivity.this, "请输入搜索内容", Toast.LENGTH_LONG).show();
		        }else
		        {
		        	// setText triggers onTextChanged, which can show the suggestions again; hiding
		        	// the list must therefore come after the search.
		        	searchInput.setText(keyword);
					SearchResultActivity.this.keyword=keyword;
		        	search(SearchResultActivity.this.keyword);
		        	suggestList.setVisibility(View.GONE);
		        }
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				suggestList.setVisibility(View.GONE);
				String keyword=searchInput.getText().toString();
				// Only exact emptiness is rejected, so space-only input is still searched.
				if("".equals(keyword)||keyword==null)
		        {    
		        	Toast.makeText(SearchResultActivity.this, "请输入搜索内容", Toast.LENGTH_LONG).show();
		        }else
		        {
		        	SearchResultActivity.this.keyword=keyword;
		        	search(SearchResultActivity.this.keyword);
		        }
			}
		});
	}
	/**
	 * Dispatches the stored keyword (each caller assigns this.keyword first) to the fragment for
	 * currentPage: the app and gift pages take search, the strategy page takes setKeyword. The
	 * pager is then notified so visible pages refresh.
	 */
	private void search(String keyword){
		if(currentPage==0){
			appFragment.search(this.keyword);
		}
		if(currentPage==1){
			strategyFragment.setKeyword(this.keyword);	
		}
		if(currentPage==2){
			giftFragment.search(this.keyword);
		}
		pagerAdapter.notifyDataSetChanged();
	}
	/**
	 * Example: pageType 9 sets currentPage to 1 and passes the keyword with 9 to every fragment.
	 * Types 2 to 4 set only channel, so currentPage stays 0 and no arguments are set.
	 */
	private void applyPageType() {
		switch (pageType) {
		case 1:
			currentPage=0;
			setPageArguments(keyword, 1);
			break;
		case 2:
			channel="game";
			break;
		case 3:
			channel="online";
			break;
		case 4:
			channel="soft";
			break;
		case 9:
			currentPage=1;
			setPageArguments(keyword, 9);
			break;
		case 10:
			currentPage=2;
			setPageArguments(keyword, 10);
			break;
		default:
			break;
		}
		
	}
	/**
	 * A single bundle instance is shared by all three fragments.
	 */
	private void setPageArguments(String keyword,int pageType) {
		Bundle args=new Bundle();
		args.putString("keyword", keyword);
		args.putInt("pageType", pageType);
		appFragment.setArguments(args);
		strategyFragment.setArguments(args);
		giftFragment.setArguments(args);
	}

	/**
	 * Serves the fixed fragment list. The empty destroyItem methods and the null saveState keep
	 * the same three instances attached and store nothing about them.
	 */
	public class SearchPagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<Fragment> fragments;

		public SearchPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public SearchPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}


		@Override
		public int getCount() {		
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// The default answers POSITION_UNCHANGED, so notifyDataSetChanged keeps every page in
			// place instead of recreating it.
			return super.getItemPosition(object);
		}

		// pages are kept alive, so nothing is destroyed
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}
	/**
	 * URL-encodes the current keyword as UTF-8 into encodedKeyword.
	 */
	private void encodeKeyword() {
		try {
			encodedKeyword=URLEncoder.encode(keyword,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
		
	}

	@Override
	public void onPageSelected(int position) {
		// Greys out the previously selected tab, bolds the new one and searches its fragment.
		// Example: moving from page 2 to 0 turns the gift tab normal grey and the app tab bold
		// black, calls appFragment.search, and then sets currentPage to 0.
		switch (position)
        {
        case 0:
        	if (currentPage == 1) {
        		strategyTab.setTextColor(0xff777777);
        		strategyTab.setTypeface(normalTypeface);
            } else if (this.currentPage == 2) {
                giftTab.setTextColor(0xff777777);
                giftTab.setTypeface(normalTypeface);
            } 	
            appTab.setTextColor(0xff000000);
            appTab.setTypeface(boldTypeface);	
            appFragment.search(keyword);
            break;
        case 1:
        	if (currentPage == 0) {
        		appTab.setTextColor(0xff777777);
        		appTab.setTypeface(normalTypeface);
            } else if (this.currentPage == 2) {
                giftTab.setTextColor(0xff777777);
                giftTab.setTypeface(normalTypeface);
            } 
        	strategyTab.setTextColor(0xff000000);
            strategyTab.setTypeface(boldTypeface);	
            strategyFragment.setKeyword(keyword);
            break;
        case 2:
        	if (currentPage == 0) {
        		appTab.setTextColor(0xff777777);
        		appTab.setTypeface(normalTypeface);
            } else if (this.currentPage == 1) {
                strategyTab.setTextColor(0xff777777);
                strategyTab.setTypeface(normalTypeface);
            } 
        	giftTab.setTextColor(0xff000000);
            giftTab.setTypeface(boldTypeface);	
            giftFragment.search(keyword);
            break;
        }
		// Updated last, because the branches above need the page being left.
		this.currentPage = position;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Records this screen in a shared application field each time it resumes.
		MainApplication.pendingUrl = "SearchResu7ltActivity";
		// Starts the analytics session for this activity; onPause ends it.
		MobclickAgent.onResume(this);
    }
	@Override
    protected void onPause() {
		super.onPause();
    	MobclickAgent.onPause(this);
    }
}
