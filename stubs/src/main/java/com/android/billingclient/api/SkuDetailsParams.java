/*
 * Stand-in for the billing library class of this name, which isn't served here. It does no
 * network work.
 */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
	private final List<String> iSkusList;

	private SkuDetailsParams(List<String> skus_list) {
		iSkusList = skus_list;
	}

	public List<String> getSkusList() {
		return iSkusList;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private List<String> iSkusList = null;

		private Builder() {
		}

		/**
		 * The stand-in store sells one type only, so the type is not kept.
		 */
		public Builder setType(String sku_type) {
			return this;
		}

		public Builder setSkusList(List<String> skus_list) {
			iSkusList = skus_list;
			return this;
		}

		public SkuDetailsParams build() {
			return new SkuDetailsParams(iSkusList);
		}
	}
}
