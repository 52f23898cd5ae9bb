/*
 * Shows a fixed list of help entries and opens a screen for whichever one is tapped. onCreateView
 * builds the labels, hands them to HelpAdapter for display, and installs a click listener that
 * picks the action by comparing the tapped label's text. Most entries open WebViewActivity with a
 * website_key extra, the contact entry opens ReportActivity, and the share entry adds a
 * ShareDialog as a child fragment. That dialog is kept in the share field so that onActivityResult
 * can pass results on to it. onStart sets the host MainActivity's action bar colour and right-hand
 * text each time the fragment starts.
 */
package org.fs.letsgo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import org.fs.letsgo.MainActivity;
import org.fs.letsgo.R;
import org.fs.letsgo.ReportActivity;
import org.fs.letsgo.WebViewActivity;
import org.fs.letsgo.adapter.HelpAdapter;
import org.fs.letsgo.core.BaseFragment;

public class HelpFragment extends BaseFragment {

    ListView listView;
    View rootView;

    /**
     * Stays null until the share entry is tapped, and each tap replaces it, so onActivityResult
     * forwards only to the most recently created dialog.
     */
    ShareDialog share;

    public HelpFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_help, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        // The same array feeds both the adapter rows and the click dispatch below. If a label here
        // is renamed without changing its matching test, that row falls through to the final
        // fallback branch.
        final String[] values = new String[] {
                "How it works",
                "Highlighted features",
                "Profile tips",
                "Contact us",
                "Follow us on Facebook",
                "Follow us on Twitter",
                "Follow us on Instagram",
                "Share SOGO",
                "4MostAuthority",
                "Terms of use",
                "Privacy policy"
        };
        HelpAdapter adapter = new HelpAdapter(getActivity(), values);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Every branch calls getActivity(), and a tap is handled only when BaseFragment's
                // isFragmentReady() returns true; otherwise the tap is ignored.
                if (isFragmentReady()) {
                    // Dispatch goes by label text, compared ignoring case, not by position. For
                    // example, position 0 yields "How it works", which opens WebViewActivity with
                    // website_key set to website_how_it_works.
                    if (values[position].equalsIgnoreCase("How it works")) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("website_key", "website_how_it_works");
                        startActivity(intent);
                        // overridePendingTransition is called right after startActivity, where
                        // Android applies it to the launch just made. Every launch in this
                        // listener uses the same slide-in and scale-out pair.
                        getActivity().overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
                    } else if (values[position].equalsIgnoreCase("Highlighted features")) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("website_key", "website_features");
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
                    } else if (values[position].equalsIgnoreCase("Profile tips")) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("website_key", "website_profile_tips");
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
                    } else if (values[position].equalsIgnoreCase("Contact us")) {
                        Intent intent = new Intent(getActivity(), ReportActivity.class);
                        Bundle bundle = new Bundle();
                        // The extras go into one Bundle attached with putExtras: the report type
                        // CONTACT, an id entry, and an empty text.
                        bundle.putInt("bundle.type", ReportActivity.ReportType.CONTACT);
                        bundle.putString("budnle.id", "budnle.id");
                        bundle.putString("bundle.text", "");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
                    } else if (values[position].equalsIgnoreCase("Follow us on Facebook")) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("website_key", "website_facebook");
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
                    } else if (values[position].equalsIgnoreCase("Follow us on Twitter")) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("website_key", "website_twitter");
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
                    } else if (values[position].equalsIgnoreCase("Follow us on Instagram")) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("website_key", "website_instagram");
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
                    } else if (values[position].equalsIgnoreCase("Share SOGO")) {
                        share = new ShareDialog();
                        // The new dialog is added to this fragment's child fragment manager under
                        // the tag share_system_dialog.
                        final FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                        trans.add(share, "share_system_dialog");
                        // commitAllowingStateLoss lets the add go through even after the host's
                        // state has been saved, at the cost that the add may be missing if the
                        // activity is later restored from that state.
                        trans.commitAllowingStateLoss();
                    } else if (values[position].equalsIgnoreCase("4MostAuthority")) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("website_key", "website_most_authority");
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
                    } else if (values[position].equalsIgnoreCase("Terms of use")) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("website_key", "website_terms");
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
                    } else if (values[position].equalsIgnoreCase("Privacy policy")) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("website_key", "website_privacy");
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
                    } else {
                        // This branch is reached only by a label that no earlier test matches; it
                        // starts WebViewActivity with no website_key extra.
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast requires the host to be MainActivity, since any other host throws
        // ClassCastException here. A null activity simply skips the update.
        MainActivity m = (MainActivity) getActivity();
        if (m != null) {
            // This runs on every start, so the action bar colour and the Help text are applied
            // again whenever the fragment comes back.
            m.switchActionBarColor(getResources().getColor(R.color.actionbar));
            m.setRightText("Help", false, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // forward results to the share dialog, if one was opened
        if (share != null) {
            // Results arrive at this fragment and are relayed by hand to the child dialog held in
            // share. When no share dialog has been created, they stop here.
            share.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void initialize() {
    }

    @Override
    protected String getLogTag() {
        return HelpFragment.class.getSimpleName();
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }

}
