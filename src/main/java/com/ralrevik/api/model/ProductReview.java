package com.ralrevik.api.model;

import java.math.BigInteger;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Holds one product review as returned by the API: its title, body, rating value and author. The
 * nested Rating and User classes mirror nested JSON objects. User repeats Inventor's profile
 * fields with its own Avatar and EarningsData types, but reuses Inventor.Sketch.
 */
public class ProductReview {
    public class Rating {
        public DateTime createdAt;
        public int value;
        public String rateableType;
        public int rateableId;
        public int id;
    }

    public Rating rating;
    public String authoredAgo;
    public int ratingValue;
    public DateTime createdAt;
    public int commentableId;
    public String commentableType;
    public int id;
    public String title;
    public int userId;
    public String body;

    public class User {
        public int id;
        public String name;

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

        public String avatarThumb;

        /**
         * Reusing Inventor.Sketch means the sketch JSON here must keep the same shape as in an
         * Inventor.
         */
        public Inventor.Sketch sketch;

        public boolean isAdmin;

        public int followerCount;

        public String town;

        public class EarningsData {
            public String currency;
            public int cents;
        }

        public EarningsData earningsData;

        /**
         * earnings is kept as the server's string, alongside the cents-based earningsData.
         */
        public String earnings;
        public String userPath;
        public List<String> skills;

        public boolean hasAvatar;

        public String lastName;
        public String bio;
        public String firstName;
        public DateTime createdAt;
    }

    public User user;
}
