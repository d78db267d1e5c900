/*
 * Shows one library page, filtered by the type given to newInstance, in a RecyclerView that
 * switches between a three-column grid adapter and a list adapter by display mode. Rows come from
 * the local library database using the last query, which is kept in fields. Free recommended
 * titles fetched once from the server are appended to the plain grid and list views. Adapters
 * report taps through a main-thread handler, which either charges a recommendation and opens a
 * viewer or switches to an episode list. Queries that arrive before the view exists are replayed
 * in onViewCreated, and every view method needs MyLibraryActivity as host.
 */
package com.elrotec.android.zzangcomic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andromu.ztcomics.R;
import com.elrotec.android.network.RetrofitNetworkManager;
import com.elrotec.android.zzangcomic.MyLibraryActivity;
import com.elrotec.android.zzangcomic.ZzangApp;
import com.elrotec.android.zzangcomic.adapter.recycleview.MyLibraryGridRecyclerViewAdapter;
import com.elrotec.android.zzangcomic.adapter.recycleview.MyLibraryRecyclerViewAdapter;
import com.elrotec.android.zzangcomic.data.RecommendChargeReqData;
import com.elrotec.android.zzangcomic.data.RecommendReqData;
import com.elrotec.android.zzangcomic.message.LoginResMessage;
import com.elrotec.android.zzangcomic.message.RecommendData;
import com.elrotec.android.zzangcomic.message.RecommendMessage;
import com.elrotec.android.zzangcomic.object.data.MyLibraryData;
import com.elrotec.android.zzangcomic.object.data.MyLibraryExternalDBClass;
import com.elrotec.android.zzangcomic.ui.DialogDefault;
import com.elrotec.android.zzangcomic.ui.DialogType;
import com.elrotec.android.zzangcomic.util.AndroidUtil;
import com.elrotec.android.zzangcomic.util.CommonUtil;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangcomic.util.StringUtils;
import com.google.gson.JsonObject;

import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;

/**
 * 내 서재 한 페이지 (전체 / 만화 / 소설). MyLibraryActivity 의 ViewPager 가 세 개를 띄운다.
 * 작품별(그리드), 권별(리스트), 작품의 회차 목록(상세), 그리고 각각의 삭제 화면을 보여준다.
 */
public class MyLibraryFragment extends Fragment {
	public static final String DISPLAY_LISTTYPE_GRID = "DISPLAY_LISTTYPE_GRID";					// 작품별
	public static final String DISPLAY_LISTTYPE_LIST = "DISPLAY_LISTTYPE_LIST";					// 권별
	public static final String DISPLAY_LISTTYPE_GRID_LIST_DEL = "DISPLAY_LISTTYPE_GRID_LIST_DEL";	// 작품별/권별 삭제
	public static final String DISPLAY_LISTTYPE_DETAIL = "DISPLAY_LISTTYPE_DETAIL";				// 작품의 회차 목록
	public static final String DISPLAY_LISTTYPE_DETAIL_DEL = "DISPLAY_LISTTYPE_DETAIL_DEL";		// 회차 목록 삭제

	private static final String ARG_FRAGMENT_TYPE = "fragmentType";
	/**
	 * Number of grid columns in the per-title view.
	 */
	private static final int GRID_SPAN_COUNT = 3;

	/**
	 * Replaced from the arguments in onAttach; this default covers a missing bundle.
	 */
	private int fragmentType = MyLibraryActivity.FRAGMENT_TYPE_ALL;
	/**
	 * One of the DISPLAY_LISTTYPE_ values. It decides whether recommendations are appended and
	 * which path the delete view and delete button take.
	 */
	private String currentDisplayListType = DISPLAY_LISTTYPE_GRID;
	/**
	 * Title whose episodes the detail and detail-delete views list. It is set by a 1002 message
	 * and is null before that.
	 */
	private MyLibraryData detailData;

	// 마지막 조회 조건 (삭제 화면도 같은 조건으로 조회한다)
	private int opusWhereTypeIndex = 0;
	private int orderTypeIndex = 0;
	private int rentalBuyWhereTypeIndex = 0;
	private boolean isA2Z = false;
	private String searchWord = null;
	/**
	 * Set when a query comes in before the view or host exists, and cleared when the query runs.
	 */
	private boolean isLoadPending = false;

	private RecyclerView recyclerView;
	private Button btnDelete;
	private MyLibraryGridRecyclerViewAdapter gridAdapter;
	private MyLibraryRecyclerViewAdapter listAdapter;

	// 무료 추천 작품 (cabinet.asp). 작품별/권별 목록에서 회원의 작품 뒤에 붙는다
	private ArrayList<MyLibraryData> recommendList = new ArrayList<>();
	/**
	 * Once true, recommendations are not fetched again for this fragment instance, whatever the
	 * request's outcome.
	 */
	private boolean isRecommendRequested = false;

	// 추천 작품을 누르면 1001, 그리드 항목에서 보유 회차가 2개 이상이면 1002 로 작품이 넘어온다 -> 회차 목록
	private Handler callBackHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The instanceof checks ignore messages that carry no MyLibraryData, including a null
			// obj.
			if (msg.what == 1001 && msg.obj instanceof MyLibraryData) {
				netReqRecommendCharge((MyLibraryData) msg.obj);
			} else if (msg.what == 1002 && msg.obj instanceof MyLibraryData) {
				detailData = (MyLibraryData) msg.obj;
				setDetailDisplay();
			}
		}
	};

	/**
	 * @param fragmentType MyLibraryActivity.FRAGMENT_TYPE_ALL(0) / COMIC(1) / NOVEL(2), 페이지 번호와 같다
	 */
	public static MyLibraryFragment newInstance(int fragmentType) {
		// Arguments survive recreation, so the type is read back in onAttach instead of being
		// passed through a constructor.
		MyLibraryFragment fragment = new MyLibraryFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_FRAGMENT_TYPE, fragmentType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (getArguments() != null) {
			fragmentType = getArguments().getInt(ARG_FRAGMENT_TYPE, MyLibraryActivity.FRAGMENT_TYPE_ALL);
		}
		// 액티비티가 다시 만들어지면 pager 는 getItem 을 부르지 않으므로 여기서 자신을 알린다
		if (context instanceof MyLibraryActivity) {
			((MyLibraryActivity) context).setFragment(fragmentType, this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 뷰 홀더와 CommonUtil 이 context 를 MyLibraryActivity 로 캐스팅하므로 액티비티로 만든다
		Context context = requireActivity();

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		recyclerView = new RecyclerView(context);
		// Weight 1 with zero height lets the list take all the space the delete button leaves.
		layout.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		btnDelete = new Button(context);
		btnDelete.setText(R.string.label_delete);
		// Stays hidden until showList shows a delete view.
		btnDelete.setVisibility(View.GONE);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCheckedList();
			}
		});
		layout.addView(btnDelete, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Both adapters are created once per view and share the handler; showList picks which one
		// the RecyclerView uses.
		gridAdapter = new MyLibraryGridRecyclerViewAdapter(context, new ArrayList<MyLibraryData>());
		gridAdapter.setCallBackHandler(callBackHandler);
		listAdapter = new MyLibraryRecyclerViewAdapter(context, new ArrayList<MyLibraryData>());
		listAdapter.setCallBackHandler(callBackHandler);

		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 뷰가 생기기 전에 조회 요청이 온 경우
		if (isLoadPending) {
			// Replays the query stored by the earlier call, with the same values.
			getDBMyLibraryList(opusWhereTypeIndex, orderTypeIndex, rentalBuyWhereTypeIndex, isA2Z, searchWord);
		}
	}

	public String getCurrentDisplayListType() {
		return currentDisplayListType;
	}

	public void setCurrentDisplayListType(String currentDisplayListType) {
		// A null type is ignored and the current one is kept.
		if (currentDisplayListType != null) {
			this.currentDisplayListType = currentDisplayListType;
		}
	}

	public MyLibraryData getDetailData() {
		return detailData;
	}

	/**
	 * 서재 목록 조회. 작품별(0)은 그리드, 권별(1)은 리스트로 표시하며 삭제/상세 화면에서 빠져 나온다.
	 *
	 * @param opusWhereTypeIndex      0 작품별, 1 권별
	 * @param orderTypeIndex          0 최신순, 1 제목순, 2 작가순, 3 보관기한순 (DB viewType 과 같다)
	 * @param rentalBuyWhereTypeIndex 0 전체, 1 대여, 2 구매 (DB filterType 과 같다)
	 * @param isA2Z                   오름차순 여부
	 * @param searchWord              제목/작가 검색어, null 또는 "" 이면 전체
	 */
	public void getDBMyLibraryList(int opusWhereTypeIndex, int orderTypeIndex, int rentalBuyWhereTypeIndex, boolean isA2Z, String searchWord) {
		// The query is stored first so that a deferred call, the delete view and the detail view
		// all reuse it.
		this.opusWhereTypeIndex = opusWhereTypeIndex;
		this.orderTypeIndex = orderTypeIndex;
		this.rentalBuyWhereTypeIndex = rentalBuyWhereTypeIndex;
		this.isA2Z = isA2Z;
		this.searchWord = searchWord;
		// A new query always leaves delete and detail views: index 0 goes to the grid and any
		// other value to the list.
		currentDisplayListType = (opusWhereTypeIndex == 0) ? DISPLAY_LISTTYPE_GRID : DISPLAY_LISTTYPE_LIST;

		// Without a view or a MyLibraryActivity host, the query waits for onViewCreated.
		if (recyclerView == null || !(getActivity() instanceof MyLibraryActivity)) {
			isLoadPending = true;
			return;
		}
		isLoadPending = false;

		// A database failure leaves list null. showList turns that into an empty list, so the
		// screen still updates.
		ArrayList<MyLibraryData> list = null;
		try {
			// 보관기한이 지난 대여 작품은 목록에 보이기 전에 정리한다
			ZzangApp.setMyLibraryDelListData(getActivity());

			if (opusWhereTypeIndex == 0) {
				list = getDB().sMyLibraryContentGroup(getDBType(), orderTypeIndex, searchWord, isA2Z, rentalBuyWhereTypeIndex);
			} else {
				list = getDB().sMyLibrary(getDBType(), orderTypeIndex, searchWord, isA2Z, rentalBuyWhereTypeIndex);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}

		// showList returns the list it displayed, recommendations included, and the app bar below
		// is sized from that total.
		list = showList(list, opusWhereTypeIndex == 0, false);
		((MyLibraryActivity) getActivity()).setAppbarLayoutExpanded(list.size());
		// Runs after the first display; later calls return at once because of the request flag.
		netReqRecommendList();
	}

	/**
	 * 삭제 화면. 액티비티가 먼저 GRID_LIST_DEL 또는 DETAIL_DEL 로 바꿔 놓고 부른다.
	 * 작품별/권별 삭제는 회차 단위(권별) 목록에 체크박스를 보여준다.
	 */
	public void setDeleteDisplay() {
		// Does nothing until the view and host exist. Unlike a query, this call is not deferred.
		if (recyclerView == null || !(getActivity() instanceof MyLibraryActivity)) {
			return;
		}

		ArrayList<MyLibraryData> list = null;
		try {
			// Only the detail-delete mode with a known title lists that title's episodes. Any
			// other mode is forced to the per-episode delete list from the stored query, so a grid
			// of titles becomes their episodes with checkboxes.
			if (currentDisplayListType.equals(DISPLAY_LISTTYPE_DETAIL_DEL) && detailData != null) {
				list = getDetailList();
			} else {
				currentDisplayListType = DISPLAY_LISTTYPE_GRID_LIST_DEL;
				list = getDB().sMyLibrary(getDBType(), orderTypeIndex, searchWord, isA2Z, rentalBuyWhereTypeIndex);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}

		// Shown as a list in delete mode, so recommendations are left out and the delete button
		// appears.
		showList(list, false, true);
	}

	/**
	 * 작품의 회차 목록 화면 (1002, 상세 삭제 취소, 뷰어에서 돌아온 경우).
	 */
	public void setDetailDisplay() {
		// Needs a title from a 1002 message; without one the current display stays.
		if (recyclerView == null || detailData == null || !(getActivity() instanceof MyLibraryActivity)) {
			return;
		}
		currentDisplayListType = DISPLAY_LISTTYPE_DETAIL;

		ArrayList<MyLibraryData> list = null;
		try {
			list = getDetailList();
		} catch (Exception e) {
			LogUtil.e(e);
		}

		// The mode is DETAIL at this point, so recommendations are never appended to an episode
		// list.
		showList(list, false, false);
		((MyLibraryActivity) getActivity()).updateBtnTopBackDetailDisplay();
	}

	/** 페이지 종류 -> DB type (-1 전체, 0 만화, 1 소설) */
	private int getDBType() {
		// FRAGMENT_TYPE_ALL and any unknown type both map to -1.
		switch (fragmentType) {
			case MyLibraryActivity.FRAGMENT_TYPE_COMIC:
				return 0;
			case MyLibraryActivity.FRAGMENT_TYPE_NOVEL:
				return 1;
			default:
				return -1;
		}
	}

	private MyLibraryExternalDBClass getDB() {
		// Picks internal or external storage from the app setting on every call.
		return MyLibraryExternalDBClass.getInstance(getActivity(), ZzangApp.isInternalStorageMode());
	}

	/** 최신순이면 본 날짜 역순(viewType 3), 그 외에는 회차순(viewType 4) */
	private ArrayList<MyLibraryData> getDetailList() {
		if (orderTypeIndex == 0) {
			// The title's type and index come from detailData, which every caller checks for null
			// first.
			return getDB().sMyLibraryTitle(detailData.getType(), String.valueOf(detailData.getCidx()), 3, "0");
		}
		return getDB().sMyLibraryTitle(detailData.getType(), String.valueOf(detailData.getCidx()), 4, "1");
	}

	private ArrayList<MyLibraryData> showList(ArrayList<MyLibraryData> list, boolean isGrid, boolean isDeleteMod) {
		// A null list from a failed query becomes empty, so the adapters and counts still work.
		if (list == null) {
			list = new ArrayList<>();
		}
		// Counted before recommendations are added, so the guide text shows only when the member
		// has nothing of their own. For example, 0 own items and 5 recommendations still show it.
		int myCount = list.size();
		// Recommendations are appended to the list passed in, so the caller's list grows too. This
		// happens only in the plain grid and list modes.
		if (currentDisplayListType.equals(DISPLAY_LISTTYPE_GRID) || currentDisplayListType.equals(DISPLAY_LISTTYPE_LIST)) {
			list.addAll(recommendList);
		}

		if (isGrid) {
			// The layout manager and adapter are replaced only when the adapter changes, not on
			// every refresh.
			if (recyclerView.getAdapter() != gridAdapter) {
				recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), GRID_SPAN_COUNT));
				recyclerView.setAdapter(gridAdapter);
			}
			gridAdapter.setMyLibraryDataArrayList(list);
		} else {
			if (recyclerView.getAdapter() != listAdapter) {
				recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
				recyclerView.setAdapter(listAdapter);
			}
			listAdapter.setDeleteMod(isDeleteMod);
			listAdapter.setMyLibraryDataArrayList(list);
			// reflashList 는 알림을 post 로 미루므로 행 개수가 바뀐 것을 바로 알린다
			listAdapter.notifyDataSetChanged();
		}

		btnDelete.setVisibility(isDeleteMod ? View.VISIBLE : View.GONE);
		((MyLibraryActivity) getActivity()).updateTxtRecommendGuideDisplay(myCount > 0 ? View.GONE : View.VISIBLE);
		return list;
	}

	/**
	 * 무료 추천 작품 조회 (cabinet.asp). 설정의 추천 보기가 "N" 이 아니면 페이지마다 한 번 요청하고,
	 * mode 는 페이지 종류 (전체 "", 만화 "COMIC", 소설 "NOVEL") 이다.
	 */
	private void netReqRecommendList() {
		// Skipped once a request has been made, or when the recommendation setting is N in any
		// case. Any other value, including unset, allows the request.
		if (isRecommendRequested || "N".equalsIgnoreCase(StringUtils.getAppPreferences(getActivity(), StringUtils.SP_KEY_RECOMMEND_YN))) {
			return;
		}
		isRecommendRequested = true;

		String mode = fragmentType == MyLibraryActivity.FRAGMENT_TYPE_COMIC ? "COMIC" : fragmentType == MyLibraryActivity.FRAGMENT_TYPE_NOVEL ? "NOVEL" : "";
		LoginResMessage login = ZzangApp.getLocalUserInfo(getActivity());
		RecommendReqData reqData = new RecommendReqData(login.getMidx(), login.getUserId(), login.getUserPw(), AndroidUtil.getPackageName(getActivity()), mode);
		RetrofitNetworkManager.close();
		((MyLibraryActivity) getActivity()).getCompositeDisposable().add(
				RetrofitNetworkManager.getInstance(getString(R.string.api_app_base1), false)
						.requestPostRecommendToon(reqData.getPostValues())
						.subscribeWith(new ResourceSubscriber<RecommendMessage>() {
							@Override
							public void onNext(RecommendMessage object) {
								try {
									// A result other than Y, or a missing list, leaves the current
									// recommendations as they were.
									if (!"Y".equalsIgnoreCase(object.getResult()) || object.getList_data() == null) {
										return;
									}
									ArrayList<MyLibraryData> list = new ArrayList<>();
									for (RecommendData data : object.getList_data()) {
										list.add(new MyLibraryData(data));
									}
									// Kept so that later showList calls append the same items.
									recommendList = list;

									// 지금 보이는 작품별/권별 목록의 끝에 붙인다
									if (currentDisplayListType.equals(DISPLAY_LISTTYPE_GRID)) {
										// Only a visible plain grid or list gets the items now; in
										// delete or detail modes they appear with the next query.
										gridAdapter.addMyLibraryDataArrayList(list);
									} else if (currentDisplayListType.equals(DISPLAY_LISTTYPE_LIST)) {
										listAdapter.addMyLibraryDataArrayList(list);
										listAdapter.notifyDataSetChanged();
									}
								} catch (Throwable e) {
									// Failures while converting or adding items are logged through
									// onError, just like network errors.
									onError(e);
								}
							}

							@Override
							public void onError(Throwable e) {
								LogUtil.e(e.toString());
							}

							@Override
							public void onComplete() {
							}
						}));
	}

	/**
	 * 추천 작품 선택 (1001). 로그인 상태면 cabinet_charge.asp 로 무료 이용을 받은 뒤 뷰어를 열고,
	 * 거절되면 서버의 메시지를 보여 준다. 로그인하지 않았으면 바로 뷰어를 연다 (taster "U").
	 */
	private void netReqRecommendCharge(MyLibraryData data) {
		final RecommendData recommendData = new RecommendData(data);
		LoginResMessage login = ZzangApp.getLocalUserInfo(getActivity());
		// An empty member index means no login, so the viewer opens at once with no charge
		// request.
		if (TextUtils.isEmpty(login.getMidx())) {
			CommonUtil.showComicNovelViewer(getActivity(), recommendData);
			return;
		}

		RecommendChargeReqData reqData = new RecommendChargeReqData(login.getMidx(), login.getUserId(), login.getUserPw(), recommendData.getCont_idx(),
				recommendData.getVolume_idx(), recommendData.getGenre_idx(), recommendData.getCont_gubun(), recommendData.getRental());
		RetrofitNetworkManager.close();
		((MyLibraryActivity) getActivity()).getCompositeDisposable().add(
				RetrofitNetworkManager.getInstance(getString(R.string.api_app_base1), false)
						.requestPostRecommendCharge(reqData.getPostValues())
						.subscribeWith(new ResourceSubscriber<JsonObject>() {
							@Override
							public void onNext(JsonObject object) {
								try {
									// A missing results or msgs field throws, and the error is
									// logged in onError without showing anything.
									if (object.get("results").getAsString().equalsIgnoreCase("Y")) {
										CommonUtil.showComicNovelViewer(getActivity(), recommendData);
									} else {
										Toast.makeText(getActivity(), object.get("msgs").getAsString(), Toast.LENGTH_SHORT).show();
									}
								} catch (Throwable e) {
									onError(e);
								}
							}

							@Override
							public void onError(Throwable e) {
								LogUtil.e(e.toString());
							}

							@Override
							public void onComplete() {
							}
						}));
	}

	/** 삭제 버튼: 체크한 회차를 확인 후 DB 와 파일에서 지운다 */
	private void deleteCheckedList() {
		// Reads only the list adapter, because every delete view is shown through it.
		final ArrayList<MyLibraryData> delList = new ArrayList<>();
		if (listAdapter.getMyLibraryDataArrayList() != null) {
			for (MyLibraryData data : listAdapter.getMyLibraryDataArrayList()) {
				if (data.isDelChecked()) {
					delList.add(data);
				}
			}
		}

		// With nothing checked, a toast is shown and no dialog opens.
		if (delList.size() < 1) {
			Toast.makeText(getActivity(), "삭제할 작품을 선택해 주세요.", Toast.LENGTH_SHORT).show();
			return;
		}

		DialogDefault.Builder builder = new DialogDefault.Builder(getActivity(), DialogType.DEFAULT_MY_LIBRARY_CHOICE_DELETE_SHOW, false);
		builder.setOnListener(new DialogDefault.Builder.OnDialogDefaultListener() {
			@Override
			public void onKeyDialogListener(DialogDefault d, int dialogType, int id) {
				// Cancel, or a host lost while the dialog was open, deletes nothing.
				if (id != DialogType.BUTTON_OK || !(getActivity() instanceof MyLibraryActivity)) {
					return;
				}

				for (MyLibraryData data : delList) {
					ZzangApp.delMyLibraryListData(getActivity(), data);
				}

				// 회차 목록에 남은 회차가 있으면 회차 목록으로, 아니면 기본 화면으로.
				// initMyLibraryDisplay 는 삭제 타입을 보고 앱바 높이를 되돌리므로 타입을 바꾸기 전에 부른다.
				ArrayList<MyLibraryData> remain = null;
				// Only a detail-delete of a known title can go back to its episode list. The
				// remaining episodes are read again after the deletions.
				if (currentDisplayListType.equals(DISPLAY_LISTTYPE_DETAIL_DEL) && detailData != null) {
					remain = getDetailList();
				}
				// Deleting a title's last episode, or deleting from the title/volume delete view,
				// returns to the library's default display.
				if (remain != null && remain.size() > 0) {
					setDetailDisplay();
				} else {
					((MyLibraryActivity) getActivity()).initMyLibraryDisplay();
				}
			}
		});
		builder.onCreate().show();
	}
}
