package com.gardavio.android.armada.api

/** How the shimmer over a call-to-action button runs. */
interface IShimmerParam
