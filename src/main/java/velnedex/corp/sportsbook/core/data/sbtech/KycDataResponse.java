/*
 * Holds a KYC verification result: a fully-verified flag and a list of required documents. The
 * data is read from a JSON object with Jackson's streaming parser, and any document name without a
 * match becomes UNKNOWN. equals and hashCode use both fields, so two responses are equal when they
 * share the flag and hold the same documents in the same order.
 */
package velnedex.corp.sportsbook.core.data.sbtech;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class KycDataResponse {
	public boolean isKycFullyVerified;
	public List<RequiredDocument> requiredDocuments;

	public KycDataResponse(boolean isKycFullyVerified, List<RequiredDocument> requiredDocuments) {
		this.isKycFullyVerified = isKycFullyVerified;
		this.requiredDocuments = requiredDocuments;
	}

	public static KycDataResponse parse(JsonParser parser) throws IOException {
		List<RequiredDocument> requiredDocuments = new ArrayList<>();
		boolean isFullyVerified = false;
		// Expects the parser to sit on the object's START_OBJECT. Each pass reads a field name,
		// moves to its value, handles it, then steps to the next name, and the loop stops at
		// END_OBJECT or end of input.
		JsonToken token = parser.nextToken();
		while (token != JsonToken.END_OBJECT && token != null) {
			final String name = parser.getCurrentName();
			token = parser.nextToken();
			if (name.equals("isFullyVerified")) {
				isFullyVerified = parser.getValueAsBoolean();
			} else if (name.equals("requiredDocuments") && token == JsonToken.START_ARRAY) {
				while ((parser.nextToken()) != JsonToken.END_ARRAY) {
					requiredDocuments.add(RequiredDocument.parse(parser.getValueAsString()));
				}
			} else {
				// Unknown fields, and a requiredDocuments value that is not an array, are skipped
				// whole, nested content included.
				parser.skipChildren();
			}
			token = parser.nextToken();
		}
		return new KycDataResponse(isFullyVerified, requiredDocuments);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		KycDataResponse that = (KycDataResponse) o;
		return isKycFullyVerified == that.isKycFullyVerified &&
				Objects.equals(requiredDocuments, that.requiredDocuments);
	}

	@Override
	public int hashCode() {
		return Objects.hash(isKycFullyVerified, requiredDocuments);
	}

	public enum RequiredDocument {
		PASSPORT("id"),
		DRIVER_LICENCE("driver_license"),
		BANK_STATEMENT("bank_statement"),
		UNKNOWN("unknown");
		public final String name;

		RequiredDocument(String name) {
			this.name = name;
		}

		/**
		 * Linear match on the wire name, so "id" maps to PASSPORT, and any name without a match,
		 * null included, maps to UNKNOWN.
		 */
		public static RequiredDocument parse(String name) {
			final RequiredDocument[] docs = RequiredDocument.values();
			for (int i = 0; i < docs.length; i++) {
				if (docs[i].name.equals(name)) {
					return docs[i];
				}
			}
			return UNKNOWN;
		}
	}
}
