/*
 * Feeds a ViewPager with page spreads of a book. reloadPages loads the pages, passes them and the
 * glossary to the shared BookViewState, and then calls buildCollections. buildCollections groups
 * the pages into one- or two-page arrays in _coll, one array per pager position. instantiateItem
 * renders an array into a PageSpreadView and registers that view as a state listener. destroyItem
 * unregisters the view, recycles its PageViews and strips its children. The page-change callbacks
 * track the current page ID and forward selections to BookViewState. After releaseResources, _coll
 * is null and getCount reports zero.
 */
package pagerviews;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.pdf.view.PageSpreadView;

import app.reader.BookViewState;

import app.listener.PageInfo;

import bookreader.renderer.PageView;

import config.AppConfig;

import repository.PageRepository;

import app.book.BookType;

import app.page.BookPage;
import app.glossary.Glossary;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class PageAdapter extends PagerAdapter 
	implements ViewPager.OnPageChangeListener {
	
	private Context _context;
	private ArrayList<BookPage []> _coll;
	private ArrayList<BookPage> _allPages;
	private ViewPager _mViewPager;
	private int _currPageID;
	private int _launchPageNum;
	/**
	 * Holds the orientation that _coll was last built for. It starts at 0, so a first build with
	 * orientation 0 does nothing.
	 */
	private int PAGE_COLL_ORIANTATION;
	/**
	 * Positions are added in instantiateItem. destroyItem removes a position when it recycles a
	 * PageView.
	 */
	private ArrayList<Integer> mRenderPageNumber;
	public PageAdapter(Context context, ViewPager viewPager) {

          super();
		_context = context;
		_mViewPager = viewPager;
		_currPageID = 1;
		_coll = new ArrayList<BookPage []>();
		_allPages = new ArrayList<BookPage>();
	    mRenderPageNumber = new ArrayList<Integer>();

	}
	/**
	 * Reads the glossary list for the configured book path with the flag false. reloadPages loads
	 * the pages themselves with true.
	 */
	private ArrayList<Glossary> queryPages(){
		return PageRepository.getInstance(_context)
				.load(AppConfig.getInstance().getBookPath(),false)
				.getGlossaries();
	}

	// this returns the array index of the page, based on the page ID
	public int findPageIndex(int pageId){
		
		// If no spread holds pageId, the method returns 0, which cannot be told apart from a match
		// in the first spread. Example: with spreads [[0,1],[2,3]], pageId 3 gives 1.
		int pageIndex = 0;
		boolean foundID = false;
		
		for(int i = 0; i < _coll.size(); i++){
	
			BookPage o[] = _coll.get(i);
		
			for(int j=0; j < o.length; j++ ){
				
				try {
				    if( pageId ==  o[j].getPageId()){
						foundID = true;
					    pageIndex = i;
					    break;
				    }
				    
				}catch(NumberFormatException nfe){
					
					nfe.printStackTrace();
				}
				  
			}
			
			// The inner break leaves only the inner loop, so foundID is needed to stop the outer
			// loop as well.
			if(foundID)
				break;
		}
		return pageIndex;
	}
	/**
	 * Shares the spread list with BookViewState before notifying the pager. Because
	 * getItemPosition returns POSITION_NONE, every live page is then destroyed and recreated.
	 */
	public void updatePager(){
		BookViewState.getInstance().setPageViewerColl(_coll);
		notifyDataSetChanged();
	}
	public void reloadPages(int orientation){
	// Pages are fetched only while the list is empty, so later reloads reuse them. The glossary,
	// by contrast, is queried on every call.
	if(_allPages.size()<=0)
		_allPages = PageRepository.getInstance(_context)
					.load(AppConfig.getInstance().getBookPath(),true).getPages();
		// Page Load
		BookViewState.getInstance().setPageColl(_allPages);
		// set glossary
				BookViewState.getInstance().getBook()
	    			    		.setGlossaryList(queryPages());
		// "add an empty page" to the beginning for right-left viewing
		buildCollections(orientation);
		// update Pager ..
		updatePager();
		
	}
	
	public void removeChildViews(ViewGroup rootViewGroup){
		 
		// Each child is cleared recursively first. A child that is not a ViewGroup throws
		// ClassCastException, which is ignored. Children are collected into a list and removed
		// afterwards, so the indices stay stable during the first loop.
		ArrayList <View> rootChildList = new ArrayList<View>();
		
		for(int i = 0; i < rootViewGroup.getChildCount(); i++){
			try{
				removeChildViews((ViewGroup) rootViewGroup.getChildAt(i));
			}catch (Exception e) {
				
			}
			rootChildList.add(rootViewGroup.getChildAt(i));
		}
		
				
		for(int i = 0; i < rootChildList.size(); i++){	
			rootViewGroup.removeView(rootChildList.get(i));
		}	
	}
	public void buildCollections(int orientation){
		// A call with the same orientation keeps _coll as it is. A different orientation rebuilds
		// _coll from scratch.
		if(PAGE_COLL_ORIANTATION == orientation)
			 return;
		BookPage bp; 
		
		// Add Dummy entry first
		bp = new BookPage();
		// This placeholder page with ID 0 fills the empty side of the first two-page spread, and
		// of the last one when that is needed.
		bp.setPageId("0");
	
		BookPage[] _bp;
		PAGE_COLL_ORIANTATION = orientation;
		
		// build collection array
		if(_coll != null){
		
			_coll.clear();			
		}
		
		
		int total_book_page = _allPages.size();
		// Only a two-page landscape book not shown in portrait steps by 2; everything else keeps 1.
		int page_increment = 1;
		
		 if(BookViewState.getInstance().getBookType() == BookType.LANDSCAPE_ONE_PAGE 
		   || BookViewState.getInstance().getBookType() == BookType.PORTRAIT ){
			 page_increment = 1; 
		
		}else if(BookViewState.getInstance().getBookType() == BookType.LANDSCAPE_TWO_PAGE
				&& orientation != 1){
			  page_increment = 2; 
		 }
		
		// In two-page mode i runs 0, 2, 4, and so on. Position 0 gets [placeholder, page 0], and
		// each later step pairs pages i-1 and i. Example with 5 pages: [ph,p0], [p1,p2], [p3,p4].
		for(int i = 0; i < total_book_page; i+=page_increment ){
			
			if(orientation == 1 || page_increment == 1 ){
				
				_bp = new BookPage[1];
				_bp[0] = _allPages.get(i);
			}else {
				_bp = new BookPage[2];
				if(i == 0){
					
					_bp[1] = _allPages.get(i);
					_bp[0] = bp;
					
				}else if(  i < total_book_page ){	
					
					BookPage _bp1 = _allPages.get(i-1);
					BookPage _bp2 = _allPages.get(i);
					_bp = new BookPage[2];
					_bp[0] = _bp1;
					_bp[1] = _bp2;
				}
			}	 
			 _coll.add(_bp);
		}
		
		// pair the last page, left without a partner, with the empty page
		if (total_book_page % page_increment == 0 && page_increment != 1) {

			// With 4 pages the loop yields [ph,p0] and [p1,p2], leaving p3 unpaired, so [p3,ph] is
			// added. With 5 pages, p4 is already paired and nothing is added.
			_coll.add(new BookPage[] {_allPages.get(total_book_page - 1), bp });
		}
	}
	
	public void setLaunchPageNum(int i){
		_launchPageNum = i;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	
	@Override
	public void onPageScrollStateChanged(int state) {

		// State 1 is ViewPager.SCROLL_STATE_DRAGGING. When the user starts a drag, auto fling
		// stops and the page shown before the drag is stored as the previous page.
		if(state == 1){
			BookViewState.getInstance().setAutoFling(false);
			// save prev Pg id
			BookViewState.getInstance()
			.setPreviousPageId(_currPageID);
		}
	}

	@Override
	public void onPageSelected(int position) {
		
		int pid = 0;

		// determine if the collection's array size is 2 or 1
		int n = _coll.get(position).length;

		// we'll use the first and last element of the array.
		if (position == 0) {
			// we'll use the right page from the page collection
			if (n > 1) {

				// At position 0 a two-page spread is [placeholder, page], so the right entry gives
				// the real page ID. All other spreads report their left entry.
				pid = _coll.get(position)[1].getPageId();
			} else {

				pid = _coll.get(position)[0].getPageId();
			}
		} else {

			pid = _coll.get(position)[0].getPageId();

		}

		_currPageID = pid;
	
		BookViewState.getInstance().gotoPageIndex(_currPageID,false);

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
		// remove the listener
		BookViewState.getInstance().removePlayerStateListener(
		        (PageInfo) object);
		
		container.removeView((View)object);					
		    // The object is the view returned by instantiateItem. Its first child is scanned for
		    // PageView children.
		    ViewGroup rootViewGroup = (ViewGroup)((ViewGroup)object).getChildAt(0);

		  try{
			   for(int i = 0; i < rootViewGroup.getChildCount(); i ++){
			   		// The class comparison is exact, so subclasses of PageView are skipped.
			   		if(rootViewGroup.getChildAt(i).getClass() == PageView.class){
			   			PageView pageview = (PageView) rootViewGroup.getChildAt(i);

                        // Only the first occurrence of the position is removed from the render
                        // list.
                        if(mRenderPageNumber.contains(position)){
                            int index = mRenderPageNumber.indexOf(position);
                            mRenderPageNumber.remove(index);

                        }
			   			
			   			pageview.recycle();
			   			
						pageview.getContainerHeight();
			   		}
			   }
		  
		   }catch(Exception ex){
			   // A failure while recycling is logged and a garbage collection is requested. The
			   // recursive child removal below still runs.
			   ex.printStackTrace();
			   Log.e("Error in Page Activity","Error in releasing resources");
			   System.gc();
		  }
		
		  removeChildViews((ViewGroup) object);

	}



	@Override
	public int getCount() {
	    if (_coll != null) {
	        return _coll.size();
	    } else {
	        return 0;
	    }
	}

	@Override
	public int getItemPosition(Object object)
	{
	    // POSITION_NONE makes the pager discard and recreate every page on notifyDataSetChanged,
	    // so rebuilt spreads always appear.
	    return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
	    final PageSpreadView pageView = new PageSpreadView(container.getContext());
        // The extra layout request is posted, so it runs after the view is added to the container
        // below.
        pageView.post(new Runnable() {
            @Override
            public void run() {
                pageView.requestLayout();
            }
        });

        BookViewState.getInstance().addPlayerStateListener(new SoftReference<>(pageView));
        // Only the launch position is rendered with the flag set to true.
        if (_launchPageNum == position){
            pageView.render(container.getContext(), _coll.get(position), true,
                    container.getContext().getResources()
                            .getConfiguration().orientation);
        }else{
            pageView.render(container.getContext(), _coll.get(position), false,
                    container.getContext().getResources()
                            .getConfiguration().orientation);
        }
        mRenderPageNumber.add(position);
        ((ViewPager) container).addView(pageView);
        return pageView;

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
	    // instantiateItem returns the view itself, so views and items are matched by identity.
	    return view == object;
	}
	
	public void releaseResources(){
		
			if(_coll != null){
				_coll.clear();			
			}
			_coll = null;

		 	if(_allPages != null)
		 		_allPages.clear();
			_mViewPager = null;
			_allPages = null;
	}

	public int getCurrPageId() {
	    return _currPageID;
	}

}
