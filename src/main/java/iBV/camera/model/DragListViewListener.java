/*
 * Callback interface with two events, a pull-down refresh and a load-more request.
 */
package iBV.camera.model;

public interface DragListViewListener {  
	//监听下拉刷新
    void onRefresh();  
    //监听加载更多
    void onLoadMore();  

}
