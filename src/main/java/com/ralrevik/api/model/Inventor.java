package com.ralrevik.api.model;

import com.ralrevik.util.TextUtil;

import java.math.BigInteger;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Holds a user's public profile as returned by the API: names, avatar sizes, stats, sketch,
 * balance and earnings. Nested classes mirror nested JSON objects. hasAvatarThumb checks whether a
 * usable thumbnail URL exists. getBalanceAndEarnings copies the balance into a parcelable
 * BalanceAndEarnings and adds the earnings string.
 */
public class Inventor {

    public String avatarThumb;

    public class Stats {
        public int id;
        public int submitted;
        public int openIdeas;
        public int inUpcoming;
        public int onSale;
        public int influenced;
        public int inDevelopment;
        public int productsForSale;
    }

    public Stats stats;

    public int votedIdeationCount;

    public String userPath;

    public boolean hasAvatar;

    public int hiddenIdeationCount;

    public String town;

    public class Avatar {
        public String four65;
        public BigInteger id;
        public String eight;
        public String original;
        public String large;
        public String six40;
        public String one30;
        public String three20;
        public String two25;
        public String mid;
        public String five25;
        public String thumb;
    }

    public Avatar avatar;

    public class Sketch {
        public String imageUrl;
        public DateTime createdAt;
        public int userId;
        public int id;
    }

    public Sketch sketch;

    public String name;

    public List<String> skills;

    public String bio;

    public String firstName;

    public boolean isAdmin;

    public int followerCount;

    public String lastName;

    public int id;

    public DateTime createdAt;

    public String email;

    public class Balance {
        public String payouts;
        public int id;
        public String submissions;
        public String credits;
        public String available;
        public String potential;
        public String purchases;
    }
    public Balance balance;

    public class EarningsData {
        public String currency;
        public int cents;
    }

    public EarningsData earningsData;

    public String earnings;

    public boolean hasAvatarThumb() {
        // A thumb counts only when it is non-blank and starts with "http". A relative path or an
        // empty string returns false, and an "https" URL passes.
        return !TextUtil.isBlank(avatarThumb) && avatarThumb.startsWith("http");
    }

    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        buf.append("User - id:").append(this.id);
        buf.append(", email: ").append(this.email);
        buf.append(", name: ").append(this.name);
        return buf.toString();
    }

    public BalanceAndEarnings getBalanceAndEarnings(){
        // Throws NullPointerException when balance is null, because the BalanceAndEarnings
        // constructor reads its fields.
        final BalanceAndEarnings item = new BalanceAndEarnings(this.balance);
        item.earnings = this.earnings;
        return item;

    }
}
