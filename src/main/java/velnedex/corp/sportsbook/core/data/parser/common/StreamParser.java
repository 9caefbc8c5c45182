package velnedex.corp.sportsbook.core.data.parser.common;

import java.io.InputStream;

/**
 * Parses a stream once and keeps the result, so getResult can be read later without touching the
 * stream again.
 */
public interface StreamParser<T> {

	/**
	 * Reads the stream and creates instance of type T
	 *
	 * @throws ResponseError
	 */
	T parseStream(final InputStream stream) throws ResponseError;

	/**
	 * Returns the result of parsing without reading the stream again. <br/>
	 * Will return null if parseStream() has not been called
	 *
	 * @return object of type T if parseStream() was successful, null otherwise
	 */
	T getResult();

}
