/*
 * Downloads a feed and turns it into a Vector of OCVItem, with work started on the AsyncTask
 * thread pool through the two static parse methods. When the url is the word "push", it builds a
 * push-history request from the app ID, hash and time held by APICoordinator, then maps each entry
 * of the "data" array with org.json. Any other url is fetched and read token by token with
 * Jackson, as a top-level array of objects whose known fields are copied into items. A failed
 * download gives null. A parse error is logged, and the items gathered so far are returned.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;
import android.util.Pair;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.norvario.core.base.BaseParser;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.ButtonObject;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances can't be built from outside because the constructor is private. Each one comes from a
 * static parse method, which starts it on the thread pool at once.
 */
public class BlogParser extends BaseParser<OCVItem>{

	private BlogParser(Delegate preExecuteDelegate,
			Delegate inBackgroundDelegate,
			ReturnDelegate<Vector<OCVItem>> postExecuteDelegate,
			String url) {
		// The delegates and url go unchanged to BaseParser; either delegate may be null, as the
		// two-argument parse passes.
		super(preExecuteDelegate, inBackgroundDelegate, postExecuteDelegate, url);
	}

	@Override
	public Vector<OCVItem> parse(String url) {
		Vector<OCVItem> items = new Vector<OCVItem>();
		
		// A null url throws here before anything is fetched.
		if(url.equals("push")){
			// The first value of the pair is sent as hash and the second as time.
			Pair<String, String> hashNTime = APICoordinator.getInstance().getHashAndTime();
			// The app ID is sent twice, once in the path and once as the appID query parameter.
			String historyUrl = "https://api.vendor.example/apps/push/2/history/"
					+ APICoordinator.getInstance().getAppID() + "?appID=" + APICoordinator.getInstance().getAppID()
					+ "&hash=" + hashNTime.first + "&time=" + hashNTime.second;
			
			String sourceString;
			
			// If the history cannot be fetched, null is returned, as for a feed below.
			try{
				sourceString = this.getSourceString(historyUrl);
			}catch(Exception e){
				OCVLog.e("OCV - Parse Error", "Could not parse push history, there was an error getting the feed");
				return null;
			}
			
			try{
				JSONObject root = new JSONObject(sourceString);
				JSONArray entries = root.getJSONArray("data");
				// Each entry has its own try. An entry that fails is logged and skipped while the
				// rest are kept, for example one with no "date" object, where getJSONObject
				// throws.
				for (int i=0; i< entries.length();i++){
					try{
						OCVItem item = new OCVItem();
						JSONObject entry = entries.getJSONObject(i);
						// optString gives an empty string for a missing key, so absent fields
						// leave blank text rather than failing the entry.
						item.setTwitID(entry.optString("pushID"));
						item.setTitle(entry.optString("title"));
						item.setDescription(entry.optString("message"));
						// Only the "sec" value of the nested date object is used.
						item.setTimebyEpoch(entry.getJSONObject("date").getLong("sec"), false);
						items.add(item);
					} catch (Exception e){
						OCVLog.d("OCV - Parse Error", e.getMessage());
					}
				}
				
			} catch (Exception e) {
				// If the body isn't a JSON object or has no "data" array, this is logged and the
				// empty vector is returned.
				OCVLog.d("OCV - Parse Error", e.getMessage());
			}
		} else {
			String sourceString;
			
			// If the feed cannot be fetched, null is returned and nothing is parsed, so the caller
			// can tell a failed download from an empty feed.
			try{
				sourceString = this.getSourceString(url);
			}catch(Exception e){
				OCVLog.e("OCV - Parse Error", "Could not parse blog, there was an error getting the feed");
				return null;
			}
			
	        try {
				// The feature variable holds the action fields of the button being read. When an
				// item closes, whatever it last pointed to is attached to that item.
				JsonParser parser = new JsonFactory().createJsonParser(sourceString);
				
				JsonToken token = parser.nextToken();
				FeatureObject feature = new FeatureObject();
				
				// Empty input yields an empty vector, not null.
				if(token == null){
					return new Vector<OCVItem>();
				}
				
				// A top-level value that isn't an array is not read at all, so the empty vector is
				// returned.
				if(token.equals(JsonToken.START_ARRAY)){
					// Array elements that aren't objects, such as bare strings, are passed over
					// one token at a time.
					while(true){
						token = parser.nextToken();
						// a truncated feed yields no items at all
						if(token == null){
							// Returning a new vector here drops every item already collected.
							return new Vector<OCVItem>();
						}
						
						if(token.equals(JsonToken.END_ARRAY)){
							break;
						}
						
						if(token.equals(JsonToken.START_OBJECT)){
							OCVItem item = new OCVItem();
							feature = new FeatureObject();
							
							// Reads one object's fields until its closing brace. Each case below
							// consumes its own value, so the next token is the next field name or
							// the end.
							p2: while((token = parser.nextToken()) != null){
								// An unexpected nested object is skipped by scanning to the first
								// END_OBJECT and then reading one token past it.
								if(token.equals(JsonToken.START_OBJECT)){
									while((token = parser.nextToken()) != null){
										if(token.equals(JsonToken.END_OBJECT))
											break;
									}
									token = parser.nextToken();
								}
								
								// If the stream ends inside an object, that item is not added, and
								// the outer loop then returns an empty vector.
								if(token == null){
									break p2;
								}
								
								// An item is added only once its closing brace is reached.
								if(token.equals(JsonToken.END_OBJECT)){
									item.setFeature(feature);
									items.add(item);
									break p2;
								}
								else if(token.equals(JsonToken.FIELD_NAME)){
									// A field name not listed consumes nothing here. Its value
									// falls to the next pass of p2, where scalars are passed over
									// and an object is skipped by the branch above.
									switch(parser.getCurrentName()){
									case "_id":
										// Every string value inside the _id object is stored in
										// turn, so the last one wins.
										if((token = parser.nextToken()) != null && token.equals(JsonToken.START_OBJECT)){
											while((token = parser.nextToken()) != null){
												if(token.equals(JsonToken.VALUE_STRING)){
													item.setTwitID(parser.getText());
												}
												if(token.equals(JsonToken.END_OBJECT))
													break;
											}
										}
										break;
									case "title":
										if((token = parser.nextToken()) != null && token.equals(JsonToken.VALUE_STRING)){
											item.setTitle(parser.getText());
										}
										break;
									case "content":
										// "content" and "description" both set the description, so
										// whichever comes later in the object wins.
										if((token = parser.nextToken()) != null && token.equals(JsonToken.VALUE_STRING)){
											item.setDescription(parser.getText());
										}
										break;
									case "date":
										if((token = parser.nextToken()) != null && token.equals(JsonToken.START_OBJECT)){
											// Only an integer "sec" is read; "usec" and other
											// values are passed over by this loop because they
											// aren't field names.
											while((token = parser.nextToken()) != null && !token.equals(JsonToken.END_OBJECT)){
												if(token.equals(JsonToken.FIELD_NAME)){
													switch(parser.getCurrentName()){
													case "sec":
														if((token = parser.nextToken()) != null && token.equals(JsonToken.VALUE_NUMBER_INT)){
															item.setTimebyEpoch(parser.getLongValue(), false);
														}
														break;
													case "usec":
														break;
													}
												}
											}
										}
										break;
									case "images":
										// The tokens are compared without a null check. If the
										// stream ends here, a NullPointerException reaches the
										// outer catch, which logs it and returns the items so far.
										if((token = parser.nextToken()).equals(JsonToken.START_ARRAY)){
											while((token = parser.nextToken()).equals(JsonToken.START_OBJECT)){
												// Within each image object, "small" adds a thumbnail
												// URL and "large" adds an image URL, kept in array
												// order.
												while((token = parser.nextToken()) != null && token.equals(JsonToken.FIELD_NAME)){
													switch(parser.getCurrentName()){
													case "small":
														if((token = parser.nextToken()) != null && token.equals(JsonToken.VALUE_STRING)){
															item.addThumbUrl(parser.getText());
														}
														break;
													case "large":
														if((token = parser.nextToken()) != null && token.equals(JsonToken.VALUE_STRING)){
															item.addImageUrl(parser.getText());
														}
														break;
													}
												}
											}
										}
										break;
									case "translation":
										// Language entries fill two maps keyed FRE, ITA and SPA.
										// The maps are set on the item only when the translation
										// object closes, so a stream cut off inside it leaves them
										// unset.
										if((token = parser.nextToken()) != null && token.equals(JsonToken.START_OBJECT)){
											HashMap<String, String> title = new HashMap<String,String>();
											HashMap<String, String> content = new HashMap<String,String>();
											
											p3: while((token = parser.nextToken()) != null){
												if(token.equals(JsonToken.END_OBJECT)){
													item.setLang_title(title);
													item.setLang_content(content);
													break p3;
												}
												else if(token.equals(JsonToken.FIELD_NAME)){
													//en and other languages are skipped whole
													switch(parser.getCurrentName()){
													case "fr":
														if((token = parser.nextToken()) != null && token.equals(JsonToken.START_OBJECT)){
															while((token = parser.nextToken()) != null && !token.equals(JsonToken.END_OBJECT)){
																if(token.equals(JsonToken.FIELD_NAME)){
																	switch(parser.getCurrentName()){
																	case "title":
																		if((token = parser.nextToken()) != null && token.equals(JsonToken.VALUE_STRING)){
																			title.put("FRE", parser.getText());
																		}
																		break;
																	case "content":
																		if((token = parser.nextToken()) != null && token.equals(JsonToken.VALUE_STRING)){
																			content.put("FRE", parser.getText());
																		}
																		break;
																	}
																}
															}
														}
														break;
													case "it":
														if((token = parser.nextToken()) != null && token.equals(JsonToken.START_OBJECT)){
															while((token = parser.nextToken()) != null && !token.equals(JsonToken.END_OBJECT)){
																if(token.equals(JsonToken.FIELD_NAME)){
																	switch(parser.getCurrentName()){
																	case "title":
																		if((token = parser.nextToken()) != null && token.equals(JsonToken.VALUE_STRING)){
																			title.put("ITA", parser.getText());
																		}
																		break;
																	case "content":
																		if((token = parser.nextToken()) != null && token.equals(JsonToken.VALUE_STRING)){
																			content.put("ITA", parser.getText());
																		}
																		break;
																	}
																}
															}
														}
														break;
													case "es":
														if((token = parser.nextToken()) != null && token.equals(JsonToken.START_OBJECT)){
															while((token = parser.nextToken()) != null && !token.equals(JsonToken.END_OBJECT)){
																if(token.equals(JsonToken.FIELD_NAME)){
																	switch(parser.getCurrentName()){
																	case "title":
																		if((token = parser.nextToken()) != null && token.equals(JsonToken.VALUE_STRING)){
																			title.put("SPA", parser.getText());
																		}
																		break;
																	case "content":
																		if((token = parser.nextToken()) != null && token.equals(JsonToken.VALUE_STRING)){
																			content.put("SPA", parser.getText());
																		}
																		break;
																	}
																}
															}
														}
														break;
													default:
														// Moves onto the value and skips it. skipChildren
														// passes over a whole object or array and does
														// nothing for a scalar.
														parser.nextToken();
														parser.skipChildren();
													}
												}
											}
										}
										break;
									case "description":
										if((token = parser.nextToken()) != null && token.equals(JsonToken.VALUE_STRING)){
											item.setDescription(parser.getText());
										}
										break;
									case "creator":
										// The value token is read and ignored.
										token = parser.nextToken();
										break;
									case "link":
										if((token = parser.nextToken()) != null && token.equals(JsonToken.VALUE_STRING)){
											item.setUrl(parser.getText());
										}
										break;
									case "status":
										token = parser.nextToken();
										break;
									case "agencyID":
										if((token = parser.nextToken()) != null && token.equals(JsonToken.VALUE_STRING)){
											item.setAgencyID(parser.getText());
										}
										break;
									case "siteID":
										if((token = parser.nextToken()) != null && token.equals(JsonToken.VALUE_STRING)){
											item.setSiteID(parser.getText());
										}
										break;
									case "custody_status_cd":
										if((token = parser.nextToken()) != null && token.equals(JsonToken.VALUE_STRING)){
											item.setCustodyStatus(parser.getText());
										}
										break;
									case "inmateID":
										if((token = parser.nextToken()) != null && token.equals(JsonToken.VALUE_STRING)){
											item.setInmateID(parser.getText());
										}
										break;
									case "blogID":
										if((token = parser.nextToken()) != null && token.equals(JsonToken.VALUE_STRING)){
											item.setBlogId(parser.getText());
										}
										break;
									case "extra":
										// Reads colours and buttons; other fields inside extra are
										// passed over by this loop.
										if((token = parser.nextToken()) != null && token.equals(JsonToken.START_OBJECT)){
											while((token = parser.nextToken()) != null && !token.equals(JsonToken.END_OBJECT)){
												if(token.equals(JsonToken.FIELD_NAME)){
													switch(parser.getCurrentName()){
													case "bgColor":
														if((token = parser.nextToken()) != null && token.equals(JsonToken.VALUE_STRING)){
															item.setExtraBGColor(parser.getText());
														}
														break;
													case "textColor":
														if((token = parser.nextToken()) != null && token.equals(JsonToken.VALUE_STRING)){
															item.setExtraTextColor(parser.getText());
														}
														break;
													case "buttons":
														// Any value after "buttons" turns the button on.
														// Each object in the array is read as a button, and
														// its action fields are written into a feature object
														// of its own.
														JsonToken innerToken;
														if((token = parser.nextToken()) != null){
															item.setShowButton(true);
															
															// Only an array is walked for buttons. Any other
															// value still leaves the button turned on by the
															// line above.
															if(!token.equals(JsonToken.END_ARRAY) && token.equals(JsonToken.START_ARRAY)){
																
																while((token = parser.nextToken()) != null&& !token.equals(JsonToken.END_ARRAY)){
																	if(token.equals(JsonToken.START_OBJECT)){
																		ButtonObject button = new ButtonObject();
																		feature = new FeatureObject();
																		
																		// Reading stops at the first token that isn't a
																		// field name, normally this button's closing brace.
																		while((token = parser.nextToken()) != null && token.equals(JsonToken.FIELD_NAME)){															
																			switch(parser.getCurrentName()){
																			case "buttonBackgroundColor":
																				// The value is read with getText and no type check,
																				// so a number or boolean is stored as its text.
																				parser.nextToken();
																				button.backgroundColor = parser.getText();
																				break;
																			case "buttonTextColor":
																				parser.nextToken();
																				button.textColor = parser.getText();
																				break;
																			case "buttonTitle":																
																				item.setShowButton(true);
																				parser.nextToken();
																				button.title = parser.getText();
																				break;
																			case "action":
																				if((token = parser.nextToken()) != null && token.equals(JsonToken.START_OBJECT)){
																					// Fields of the action object go into the feature
																					// made for this button. The action is assigned after
																					// each token, so it is set even when no listed field
																					// appears.
																					p6: while((token = parser.nextToken()) != null){
																						if(token.equals(JsonToken.END_OBJECT)){
																							break p6;
																						}
																						else if (token.equals(JsonToken.FIELD_NAME)){
																							switch(parser.getCurrentName()){
																							case "type":
																								innerToken = parser.nextToken();
																								if(innerToken != null && innerToken.equals(JsonToken.VALUE_STRING))
																									feature.setType(parser.getText());
																								break;
																							case "url":
																								innerToken = parser.nextToken();
																								if(innerToken != null && innerToken.equals(JsonToken.VALUE_STRING))
																									feature.setUrl(parser.getText());																							
																								break;
																							case "title":
																								innerToken = parser.nextToken();
																								if(innerToken != null && innerToken.equals(JsonToken.VALUE_STRING))
																									feature.setTitle(parser.getText());
																								break;
																							}
																						}
																						button.action = feature;
																					}
																				}
																				break;
																			}
																		}
																		// Every button object is added, even one with no
																		// fields.
																		item.addButton(button);
																	}
																}
															}
														}
														else{
															// Reached only when the stream ends right after
															// "buttons".
															item.setShowButton(false);
														}
														break;
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}catch(Exception e){
				// Any exception thrown while streaming ends up here. The items finished before the
				// error are still returned.
				OCVLog.e("OCV - Parse Error", "Blog could not be parsed for following reason\n" + e.getMessage());
			}
		}
		return items;
	}
	
	/**
	 * Returns at once; parsing runs on the shared thread pool, so several feeds can load at the
	 * same time.
	 */
	public static void parse(Delegate preExecuteDelegate, Delegate inBackgroundDelegate, ReturnDelegate< Vector<OCVItem> > postExecuteDelegate, String url){
		(new BlogParser(preExecuteDelegate, inBackgroundDelegate, postExecuteDelegate, url)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Passes null for the pre-execute and background delegates.
	 */
	public static void parse(ReturnDelegate< Vector<OCVItem> > postExecuteDelegate, String url){
		(new BlogParser(null, null, postExecuteDelegate, url)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
}
