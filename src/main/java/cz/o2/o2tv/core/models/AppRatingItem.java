/*
 * Models the three prompts of an in-app rating flow, an initial card, a like card and a dislike
 * card, each carrying a question and the texts of a negative and a positive button. Callers read
 * the texts through the abstract getters on AppRatingItem, so code that shows a card need not know
 * which variant it holds. The no-argument constructors fill all three texts from localized strings
 * via L.getString with variant-specific keys, while the three-argument constructors take the texts
 * as given. Equality, hashing and toString are value-based on the three texts and also on the
 * concrete variant.
 */
package cz.o2.o2tv.core.models;

import cz.pelvalin.mobile.langusta.L;

import cz.o2.o2tv.common.ListingMarker;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Base type of the rating cards; it holds no state itself, and each nested subclass stores its own
 * three texts and answers the abstract getters.
 */
public abstract class AppRatingItem implements ListingMarker {

    /**
     * Variant whose default texts come from the apprating.dislike.* keys.
     */
    public static final class DislikeRatingCard extends AppRatingItem {
        private final String negativeButtonText;
        private final String positiveButtonText;
        private final String questionText;

        public DislikeRatingCard() {
            // Mask 7 is binary 111, so bits 1, 2 and 4 are all set and each of the three null
            // arguments is replaced by a localized lookup; the nulls themselves never reach the
            // fields.
            this(null, null, null, 7, null);
        }

        /**
         * Stores the texts without checks, so any of them may be null; equals, hashCode and
         * toString all tolerate null.
         */
        public DislikeRatingCard(String questionText, String negativeButtonText, String positiveButtonText) {
            // The null is the DefaultConstructorMarker argument, selecting the base constructor
            // that just delegates to its private no-argument one.
            super(null);
            this.questionText = questionText;
            this.negativeButtonText = negativeButtonText;
            this.positiveButtonText = positiveButtonText;
        }

        // Kotlin default-arguments constructor: each set bit in mask selects the localized default text
        public DislikeRatingCard(String questionText, String negativeButtonText, String positiveButtonText, int mask, DefaultConstructorMarker marker) {
            // Example: mask 2 replaces only the negative button text with the lookup for
            // apprating.dislike.button.negative, while questionText and positiveButtonText pass
            // through unchanged, even if null.
            this((mask & 1) != 0 ? L.getString("apprating.dislike.message") : questionText, (mask & 2) != 0 ? L.getString("apprating.dislike.button.negative") : negativeButtonText, (mask & 4) != 0 ? L.getString("apprating.dislike.button.positive") : positiveButtonText);
        }

        @Override
        public String getNegativeButtonText() {
            return this.negativeButtonText;
        }

        @Override
        public String getPositiveButtonText() {
            return this.positiveButtonText;
        }

        @Override
        public String getQuestionText() {
            return this.questionText;
        }

        /**
         * True for the same instance; otherwise obj must be a DislikeRatingCard with null-safe
         * equal question, negative and positive texts, so an InitRatingCard or LikeRatingCard with
         * identical texts is not equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof DislikeRatingCard) {
                    DislikeRatingCard dislikeRatingCard = (DislikeRatingCard) obj;
                    if (!Intrinsics.areEqual(getQuestionText(), dislikeRatingCard.getQuestionText()) || !Intrinsics.areEqual(getNegativeButtonText(), dislikeRatingCard.getNegativeButtonText()) || !Intrinsics.areEqual(getPositiveButtonText(), dislikeRatingCard.getPositiveButtonText())) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            return true;
        }

        /**
         * Computes (q * 31 + n) * 31 + p from the three texts' hash codes, counting null as 0, so
         * equal cards give equal hashes; int overflow simply wraps. Example: all texts null gives
         * 0.
         */
        @Override
        public int hashCode() {
            String questionText = getQuestionText();
            int positiveHash = 0;
            int hashCode = (questionText != null ? questionText.hashCode() : 0) * 31;
            String negativeButtonText = getNegativeButtonText();
            int partialHash = (hashCode + (negativeButtonText != null ? negativeButtonText.hashCode() : 0)) * 31;
            String positiveButtonText = getPositiveButtonText();
            if (positiveButtonText != null) {
                positiveHash = positiveButtonText.hashCode();
            }
            return partialHash + positiveHash;
        }

        @Override
        public String toString() {
            return "DislikeRatingCard(questionText=" + getQuestionText() + ", negativeButtonText=" + getNegativeButtonText() + ", positiveButtonText=" + getPositiveButtonText() + ")";
        }
    }

    /**
     * Variant whose default texts come from the apprating.initial.* keys; otherwise the same
     * structure as DislikeRatingCard.
     */
    public static final class InitRatingCard extends AppRatingItem {
        private final String negativeButtonText;
        private final String positiveButtonText;
        private final String questionText;

        public InitRatingCard() {
            // Same mask 7 as the other variants: all three texts come from the apprating.initial
            // lookups.
            this(null, null, null, 7, null);
        }

        public InitRatingCard(String questionText, String negativeButtonText, String positiveButtonText) {
            super(null);
            this.questionText = questionText;
            this.negativeButtonText = negativeButtonText;
            this.positiveButtonText = positiveButtonText;
        }

        // Kotlin default-arguments constructor: each set bit in mask selects the localized default text
        public InitRatingCard(String questionText, String negativeButtonText, String positiveButtonText, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? L.getString("apprating.initial.message") : questionText, (mask & 2) != 0 ? L.getString("apprating.initial.button.negative") : negativeButtonText, (mask & 4) != 0 ? L.getString("apprating.initial.button.positive") : positiveButtonText);
        }

        @Override
        public String getNegativeButtonText() {
            return this.negativeButtonText;
        }

        @Override
        public String getPositiveButtonText() {
            return this.positiveButtonText;
        }

        @Override
        public String getQuestionText() {
            return this.questionText;
        }

        /**
         * Matches only another InitRatingCard with null-safe equal texts; the variant type is part
         * of equality.
         */
        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof InitRatingCard) {
                    InitRatingCard initRatingCard = (InitRatingCard) obj;
                    if (!Intrinsics.areEqual(getQuestionText(), initRatingCard.getQuestionText()) || !Intrinsics.areEqual(getNegativeButtonText(), initRatingCard.getNegativeButtonText()) || !Intrinsics.areEqual(getPositiveButtonText(), initRatingCard.getPositiveButtonText())) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            return true;
        }

        /**
         * Same 31-based combination of the three texts as the other variants, with null counting
         * as 0; cards of different variants with the same texts hash alike but are never equal.
         */
        @Override
        public int hashCode() {
            String questionText = getQuestionText();
            int positiveHash = 0;
            int hashCode = (questionText != null ? questionText.hashCode() : 0) * 31;
            String negativeButtonText = getNegativeButtonText();
            int partialHash = (hashCode + (negativeButtonText != null ? negativeButtonText.hashCode() : 0)) * 31;
            String positiveButtonText = getPositiveButtonText();
            if (positiveButtonText != null) {
                positiveHash = positiveButtonText.hashCode();
            }
            return partialHash + positiveHash;
        }

        @Override
        public String toString() {
            return "InitRatingCard(questionText=" + getQuestionText() + ", negativeButtonText=" + getNegativeButtonText() + ", positiveButtonText=" + getPositiveButtonText() + ")";
        }
    }

    /**
     * Variant whose default texts come from the apprating.like.* keys; same structure as the other
     * two cards.
     */
    public static final class LikeRatingCard extends AppRatingItem {
        private final String negativeButtonText;
        private final String positiveButtonText;
        private final String questionText;

        public LikeRatingCard() {
            // All three texts are resolved from the apprating.like lookups via mask 7.
            this(null, null, null, 7, null);
        }

        public LikeRatingCard(String questionText, String negativeButtonText, String positiveButtonText) {
            super(null);
            this.questionText = questionText;
            this.negativeButtonText = negativeButtonText;
            this.positiveButtonText = positiveButtonText;
        }

        // Kotlin default-arguments constructor: each set bit in mask selects the localized default text
        public LikeRatingCard(String questionText, String negativeButtonText, String positiveButtonText, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? L.getString("apprating.like.message") : questionText, (mask & 2) != 0 ? L.getString("apprating.like.button.negative") : negativeButtonText, (mask & 4) != 0 ? L.getString("apprating.like.button.positive") : positiveButtonText);
        }

        @Override
        public String getNegativeButtonText() {
            return this.negativeButtonText;
        }

        @Override
        public String getPositiveButtonText() {
            return this.positiveButtonText;
        }

        @Override
        public String getQuestionText() {
            return this.questionText;
        }

        /**
         * Type check first, then the three null-safe text comparisons; any difference returns
         * false.
         */
        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof LikeRatingCard) {
                    LikeRatingCard likeRatingCard = (LikeRatingCard) obj;
                    if (!Intrinsics.areEqual(getQuestionText(), likeRatingCard.getQuestionText()) || !Intrinsics.areEqual(getNegativeButtonText(), likeRatingCard.getNegativeButtonText()) || !Intrinsics.areEqual(getPositiveButtonText(), likeRatingCard.getPositiveButtonText())) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            String questionText = getQuestionText();
            int positiveHash = 0;
            int hashCode = (questionText != null ? questionText.hashCode() : 0) * 31;
            String negativeButtonText = getNegativeButtonText();
            int partialHash = (hashCode + (negativeButtonText != null ? negativeButtonText.hashCode() : 0)) * 31;
            String positiveButtonText = getPositiveButtonText();
            if (positiveButtonText != null) {
                positiveHash = positiveButtonText.hashCode();
            }
            return partialHash + positiveHash;
        }

        @Override
        public String toString() {
            return "LikeRatingCard(questionText=" + getQuestionText() + ", negativeButtonText=" + getNegativeButtonText() + ", positiveButtonText=" + getPositiveButtonText() + ")";
        }
    }

    /**
     * Each variant returns the text fixed at construction; the value may be null when the
     * three-argument constructor was given null.
     */
    public abstract String getNegativeButtonText();

    public abstract String getPositiveButtonText();

    public abstract String getQuestionText();

    /**
     * No-argument constructor reached only through the marker constructor below.
     */
    private AppRatingItem() {
    }

    /**
     * Public entry point for the subclasses; the marker argument is ignored.
     */
    public AppRatingItem(DefaultConstructorMarker marker) {
        this();
    }
}
