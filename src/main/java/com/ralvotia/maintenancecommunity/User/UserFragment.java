package com.ralvotia.maintenancecommunity.User;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.Picasso;
import com.ralvotia.maintenancecommunity.R;
import com.ralvotia.maintenancecommunity.User.Login.LoginActivity;

/**
 * User tab. Signed out (no userId stored) it offers only the login entry; signed in it shows the
 * user's name and image, the user's screens and a logout.
 */
public class UserFragment extends Fragment {

    private SharedPreferences sharedPreferences;

    private View loginTextView, userLayout;
    private TextView nameTextView;
    private ImageView userImageView;

    public UserFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        setFindViewById(view);
        return view;
    }

    private void setFindViewById(View view) {
        loginTextView = view.findViewById(R.id.loginTextView);
        userLayout = view.findViewById(R.id.userLayout);
        nameTextView = view.findViewById(R.id.nameTextView);
        userImageView = view.findViewById(R.id.userImageView);

        setEntry(loginTextView, LoginActivity.class);
        setEntry(view.findViewById(R.id.profileTextView), UserActivity.class);
        setEntry(view.findViewById(R.id.transactionTextView), TransactionActivity.class);
        setEntry(view.findViewById(R.id.transactionSupplierTextView), TransactionSupplierActivity.class);
        setEntry(view.findViewById(R.id.contactTextView), ContactActivity.class);

        // Only the user's keys go; other values in the file (the article count) stay.
        view.findViewById(R.id.logoutTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                for (String key : new String[]{"userId", "userUid", "userEmail", "userDisplayName", "userPhone",
                        "userImage", "userAddress", "userCompanyName", "userStatus"}) {
                    editor.remove(key);
                }
                editor.commit();
                FirebaseAuth.getInstance().signOut();
                // The user tab's badge (its item's child 2, added by MainActivity) goes with the user.
                ViewGroup userTab = getActivity().findViewById(R.id.navigation_user);
                if (userTab.getChildCount() > 2) userTab.removeViewAt(2);
                setUser();
            }
        });
    }

    private void setEntry(View entry, final Class<?> activity) {
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), activity));
            }
        });
    }

    /**
     * Shows the signed-in or signed-out part from what the preferences hold now.
     */
    private void setUser() {
        sharedPreferences = getContext().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        String userId = sharedPreferences.getString("userId", null);
        String userImage = sharedPreferences.getString("userImage", null);

        loginTextView.setVisibility(userId == null ? View.VISIBLE : View.GONE);
        userLayout.setVisibility(userId == null ? View.GONE : View.VISIBLE);
        nameTextView.setText(sharedPreferences.getString("userDisplayName", null));
        if (userImage != null && !userImage.equals("")) {
            Picasso.get().load(userImage).into(userImageView);
        } else {
            userImageView.setImageResource(R.drawable.icon_profile);
        }
    }

    @Override
    public void onResume() {
        // Read again on every resume, because login and logout happen in other screens too.
        setUser();
        super.onResume();
    }
}
