/*
 * Models three rating prompts as a sealed hierarchy, so a when over RatingCard can cover every
 * case; each subtype fills the question and both button texts from its own key set.
 */
package cz.o2.o2tv.core.models

import cz.pelvalin.mobile.langusta.L

import q2.a_2

sealed class RatingCard : a_2 {

    /**
     * Each subtype supplies these through constructor defaults that are evaluated on every
     * construction, so passing an argument replaces only that one text.
     */
    abstract val questionText: String?
    abstract val negativeButtonText: String?
    abstract val positiveButtonText: String?

    data class InitRatingCard(
        override val questionText: String? = L.getString("apprating.initial.message"),
        override val negativeButtonText: String? = L.getString("apprating.initial.button.negative"),
        override val positiveButtonText: String? = L.getString("apprating.initial.button.positive")
    ) : RatingCard()

    data class LikeRatingCard(
        override val questionText: String? = L.getString("apprating.like.message"),
        override val negativeButtonText: String? = L.getString("apprating.like.button.negative"),
        override val positiveButtonText: String? = L.getString("apprating.like.button.positive")
    ) : RatingCard()

    /**
     * Being data classes, two cards of one subtype with equal texts compare equal.
     */
    data class DislikeRatingCard(
        override val questionText: String? = L.getString("apprating.dislike.message"),
        override val negativeButtonText: String? = L.getString("apprating.dislike.button.negative"),
        override val positiveButtonText: String? = L.getString("apprating.dislike.button.positive")
    ) : RatingCard()
}
