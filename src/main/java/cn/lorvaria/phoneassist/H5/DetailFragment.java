/*
 * Shows one DetailData item: a horizontal strip of its images above its introduction, which is
 * rendered from HTML. newInstance stores the item as a Serializable argument and onCreate reads it
 * back. onCreateView inflates the layout and has setupContent fill both views from it.
 */
package cn.lorvaria.phoneassist.H5;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lorvaria.phoneassist.H5.adapter.PhotoAdapter;
import cn.lorvaria.phoneassist.H5.common.DetailData;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.fragment2.MessageFragment;

public class DetailFragment extends MessageFragment {
    RecyclerView recyclerView;
    TextView introView;
    /**
     * setupContent dereferences this field, so it must be non-null by then, and creating the
     * fragment through newInstance ensures that.
     */
    private DetailData detail;

    public static DetailFragment newInstance(DetailData data) {
        DetailFragment fragment = new DetailFragment();
        Bundle args = new Bundle();
        // The key "data" must match the one getSerializable uses in onCreate.
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    public DetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            detail = (DetailData) getArguments().getSerializable("data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.hualang);
        introView = (TextView) view.findViewById(R.id.desc);
        setupContent();
        return view;
    }

    private void setupContent() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // The adapter gets the detail's image URL list and lays it out one item after another
        // along the horizontal manager.
        PhotoAdapter adapter = new PhotoAdapter(getActivity(), detail.getImgurls());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // 10 px on every side of each image, which puts 20 px between neighbouring images.
                outRect.set(10, 10, 10, 10);
            }
        });
        // Html.fromHtml turns the introduction's HTML markup into styled text for the TextView.
        introView.setText(Html.fromHtml(detail.getIntroduce()));
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
