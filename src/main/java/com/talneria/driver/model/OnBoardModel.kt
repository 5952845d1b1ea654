/*
 * Mutable holder for one onboarding page: an image URL, a heading and a description.
 */
package com.talneria.driver.model

class OnBoardModel(
    var onboardImageUrl: String,
    var heading: String,
    var desc: String
)
