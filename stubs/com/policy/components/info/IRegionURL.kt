package com.policy.components.info

/** Stands in for the maker's privacy-policy library's per-region page address (only the type is used). */
interface IRegionURL
