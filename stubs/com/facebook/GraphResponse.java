/*
 * Stand-in for the Facebook SDK's GraphResponse (a social service, not rebuilt): the app reads the
 * reply from the JSON object handed beside it, so it carries nothing here.
 */
package com.facebook;

public class GraphResponse {
}
