package com.cheetah.driver.Model.subsc_model

/**
 * A subscription package, as OnItemClickListener reports it.
 */
class Package
