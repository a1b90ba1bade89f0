/*
 * Reads contacts from the Android Contacts provider into beans that hold phones, emails,
 * organizations, postal addresses and group memberships, and writes a remote bean back into the
 * provider. getAll and getById query the contacts table and pass the cursor to getContact, which
 * runs one query per data kind for each contact row and drops repeated entries. addToContact
 * deletes the local contact's raw contacts, inserts a fresh raw contact, resolves its contact id
 * through getCidByRaw, then inserts name, group, phone, email, organization and address rows.
 * Types are carried as the numeric type in text form, or "~" plus the label for custom types, and
 * addToContact decodes that same form.
 */
package com.brimerex.beans;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;

import com.brimerex.TheApp;
import com.brimerex.utils.LogUtils;
import com.brimerex.utils.StringUtils;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealContactBean {

	/**
	 * Column order matters: getContact reads the contact id at index 0 and the display name at
	 * index 1.
	 */
	public final static String[] sProjection = {
			android.provider.ContactsContract.Contacts._ID,
			android.provider.ContactsContract.Contacts.DISPLAY_NAME
	};

	public List<StringKVPair> phones = new LinkedList<>();
	public List<StringKVPair> emails = new LinkedList<>();
	public List<StringKVPair> orgs = new LinkedList<>();
	public List<AddInfo> adds = new LinkedList<>();
	/**
	 * A negative id marks a bean with no provider row, and addToContact treats such a local bean
	 * as a plain insert.
	 */
	public long id = -1;
	public String displayName = "";

	/**
	 * Each group entry has an empty key, the group title as value and the group row id as id,
	 * which addToContact writes back as the membership target.
	 */
	public List<StringKVPair> groups = new LinkedList<StringKVPair>();


	/**
	 * Only the first phone is carried over, so the phone order from the provider query decides
	 * which number is kept; with no phones the simple bean gets null.
	 */
	public SimpleContactBean toSimpleContact() {
		SimpleContactBean sb = new SimpleContactBean();
		sb._id = id;
		sb.name = displayName;
		sb.phone = (phones != null && !phones.isEmpty())
				? phones.get(0).value
				: null;
		return sb;
	}

	/**
	 * Reads every row of cursor into a bean and runs separate queries for groups, phones, emails,
	 * addresses and organizations keyed by that contact id. It closes cursor itself, so callers
	 * only close it again if it is still open. A null or empty cursor yields an empty list.
	 */
	private static List<RealContactBean> getContact(ContentResolver cr, Cursor cursor) {
		List<RealContactBean> ret = new LinkedList<RealContactBean>();
		// These four cursors are declared outside the loop but each is closed and reset in its own
		// finally block before the next query.
		Cursor phones = null;
		Cursor eMails = null;
		Cursor postals = null;
		Cursor orgs = null;
		if (cursor != null && cursor.moveToFirst()) {
			String id;
			String name;
			long type;
			while (!cursor.isAfterLast()) {
				try {
					long lid = cursor.getLong(0);
					// The outer finally still advances the cursor on this continue, so a row with
					// a non-positive id is skipped without looping forever on it.
					if (lid <= 0) {
						continue;
					}
					RealContactBean bean = new RealContactBean();
					bean.id = lid;
					bean.displayName = cursor.getString(1);
					// The bean joins the result before its details are read, so a later query that
					// throws leaves a partly filled bean in any list a caller still holds.
					ret.add(bean);

					// Group
					Cursor gcur = cr.query(
							ContactsContract.Data.CONTENT_URI,
							new String[] { ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID },
							ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID + "=" + lid + " and "
									+ ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'",
							null,
							null
					);
					if (gcur != null && gcur.moveToFirst()) {
						while (!gcur.isAfterLast()) {
							final long gid = gcur.getLong(0);

							// One lookup per membership turns the group row id into its title; a
							// membership whose group row is missing adds no entry.
							Cursor tmp = cr.query(
									ContactsContract.Groups.CONTENT_URI,
									new String[] { ContactsContract.Groups.TITLE },
									ContactsContract.Groups._ID + "=" + gid,
									null,
									null
							);
							if (tmp != null && tmp.moveToFirst()) {
								StringKVPair pi = new StringKVPair("", tmp.getString(
										0
								), gid);
								LogUtils.LOGD("Group: " + pi.value);
								bean.groups.add(pi);
							}
							if (tmp != null) {
								tmp.close();
								tmp = null;
							}

							gcur.moveToNext();
						}
					}
					if (gcur != null) {
						gcur.close();
						gcur = null;
					}

					// The id is passed as a selection argument for phones and organizations but
					// spliced into the selection text for emails and addresses.
					id = String.valueOf(lid);

					try {
						phones = cr.query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								new String[] { ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.LABEL },
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
								new String[] { id },
								null
						);
						if (phones != null && phones.moveToFirst()) {
							do {
								type = phones.getLong(0);
								// Builds the type key: a standard type becomes its number as text,
								// for example TYPE_MOBILE (2) gives "2"; a custom type becomes "~"
								// plus its label, or "~ " when the label is empty, so the key is
								// never a bare "~".
								name = type != CommonDataKinds.Phone.TYPE_CUSTOM ? ("" + type) : ("~" + (TextUtils.isEmpty(
										(name = phones.getString(3))
								) ? " " : name));
								StringKVPair pi = new StringKVPair(
										name, phones.getString(1), phones.getLong(2)
								);
								// Empty pairs are dropped, and a pair StringKVPair.exist finds in
								// the list already is only logged, so each contact keeps one copy
								// of a repeated number.
								if (!pi.isNull()) {
									if (StringKVPair.exist(bean.phones, pi)) {
										LogUtils.LOGW("dup phone: " + pi.value + " -> "
												+ bean.displayName);
									}
									else {
										bean.phones.add(pi);
									}
								}
							} while (phones.moveToNext());
						}
						else {
							LogUtils.LOGE(bean.displayName + " HAS NO PHONE!");
						}
					} finally {
						if (phones != null) {
							try {
								phones.close();
							} catch (Exception e) {
							}
							phones = null;
						}
					}

					try {
						eMails = cr.query(
								ContactsContract.CommonDataKinds.Email.CONTENT_URI,
								new String[] { ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email._ID, ContactsContract.CommonDataKinds.Email.LABEL },
								ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id,
								null,
								null
						);
						if (eMails != null && eMails.moveToFirst()) {
							do {
								type = eMails.getInt(0);
								// Same type-key scheme as phones, applied to the email TYPE and
								// LABEL columns.
								name = type != CommonDataKinds.Email.TYPE_CUSTOM ? ("" + type) : ("~" + (TextUtils.isEmpty(
										(name = eMails.getString(3))
								) ? " " : name));
								StringKVPair pi = new StringKVPair(
										name, eMails.getString(1), eMails.getLong(2)
								);
								if (!pi.isNull()) {
									if (StringKVPair.exist(bean.emails, pi)) {
										LogUtils.LOGW("dup emails: " + pi.value + " -> "
												+ bean.displayName);
									}
									else {
										bean.emails.add(pi);
									}
								}
							} while (eMails.moveToNext());
						}
					} finally {
						if (eMails != null) {
							try {
								eMails.close();
							} catch (Exception e) {
							}
							eMails = null;
						}
					}

					try {
						// This query goes through the application's own resolver rather than the
						// cr passed in.
						postals = TheApp.sInst.getContentResolver().query(
								ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
								new String[] {
										ContactsContract.CommonDataKinds.StructuredPostal.STREET,
										ContactsContract.CommonDataKinds.StructuredPostal.CITY,
										ContactsContract.CommonDataKinds.StructuredPostal.REGION,
										ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
										ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
										ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
										ContactsContract.CommonDataKinds.StructuredPostal.POBOX,
										ContactsContract.CommonDataKinds.StructuredPostal._ID,
										ContactsContract.CommonDataKinds.StructuredPostal.LABEL
								},
								ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = " + id,
								null,
								null
						);
						if (postals != null && postals.moveToFirst()) {
							do {
								AddInfo p = new AddInfo();
								p.address = postals.getString(0);
								p.city = postals.getString(1);
								p.region = postals.getString(2);
								p.postCode = postals.getString(3);
								p.formatAddress = postals.getString(4);
								type = postals.getInt(5);
								// Address types use the same "~label" scheme, reading the label
								// from column 8 of the projection above.
								p.type = type != CommonDataKinds.StructuredPostal.TYPE_CUSTOM ? ("" + type) : ("~" + (TextUtils.isEmpty(
										(name = postals.getString(8))
								) ? " " : name));
								p.poBox = postals.getString(6);
								p.id = postals.getLong(7);
								boolean dup = false;
								for (AddInfo a : bean.adds) {
									// Uses the AddInfo overload of equals, which compares every
									// text field but not id, so two provider rows with the same
									// content keep only the first.
									if (a.equals(p)) {
										LogUtils.LOGW("Dup local address, remove! " + p.id + " -> " + bean.displayName);
										dup = true;
										break;
									}
								}
								if (!dup) {
									bean.adds.add(p);
								}
							} while (postals.moveToNext());
						}
					} finally {
						if (postals != null) {
							try {
								postals.close();
							} catch (Exception e) {
							}
							postals = null;
						}
					}

					try {
						// Organizations are read from the generic data table filtered by MIME
						// type; the company becomes the pair key and the title its value.
						orgs = cr.query(ContactsContract.Data.CONTENT_URI,
								new String[] { ContactsContract.CommonDataKinds.Organization.COMPANY,
										ContactsContract.CommonDataKinds.Organization.TITLE,
										ContactsContract.Data._ID },
								ContactsContract.Data.CONTACT_ID + "=?" + " AND " + ContactsContract.Data.MIMETYPE
									+ "='" + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
									+ "'",
								new String[] { id }, null);
						if (orgs != null && orgs.moveToFirst()) {
							do {
								StringKVPair pi = new StringKVPair(orgs.getString(0),
										orgs.getString(1), orgs.getLong(2));
								if (!pi.isNull()) {
									if (StringKVPair.exist(bean.orgs, pi)) {
										LogUtils.LOGW("dup orgs: " + pi.value + " -> "
												+ bean.displayName);
									}
									else {
										bean.orgs.add(pi);
									}
								}
							} while (orgs.moveToNext());
						}
					} finally {
						if (orgs != null) {
							try {
								orgs.close();
							} catch (Exception e) {
							}
							orgs = null;
						}
					}
				} finally {
					// Advancing in finally moves the cursor forward even when a row is skipped or
					// a nested query throws, so the while test on isAfterLast always makes
					// progress.
					cursor.moveToNext();
				}
			}
		}
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception e) {

			}
			cursor = null;
		}
		return ret;
	}

	/**
	 * Returns every contact the provider lists, fully populated; getContact closes the cursor, so
	 * the finally here only closes it when that did not happen.
	 */
	public static List<RealContactBean> getAll() {
		ContentResolver cr = TheApp.sInst.getContentResolver();
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, sProjection, null, null, null);
		try {
			return getContact(cr, cursor);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				try {
					cursor.close();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Returns the ids of all raw contacts under one aggregate contact, keeping only positive ids;
	 * a missing or empty result gives an empty list.
	 */
	private static List<Long> getRawByCid(long cid, ContentResolver cr) {
		Cursor cursor = null;
		try {
			List<Long> ids = new LinkedList<Long>();
			cursor = cr.query(ContactsContract.RawContacts.CONTENT_URI,
					new String[] { ContactsContract.RawContacts._ID },
					ContactsContract.RawContacts.CONTACT_ID + "='" + cid + "'",
					null,
					null
			);
			if (cursor == null || !cursor.moveToFirst()) {
				return ids;
			}
			while (!cursor.isAfterLast()) {
				long l = cursor.getLong(0);
				if (l > 0) {
					ids.add(l);
				}
				cursor.moveToNext();
			}
			return ids;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Returns the aggregate contact id owning the given raw contact, or -1 when no row matches.
	 */
	private static long getCidByRaw(final long raw, final ContentResolver cr) {
		Cursor cursor = null;
		try {
			cursor = cr.query(ContactsContract.RawContacts.CONTENT_URI,
					new String[] { ContactsContract.RawContacts.CONTACT_ID }, ContactsContract.RawContacts._ID + "='" + raw + "'",
					null,
					null
			);
			if (cursor == null || !cursor.moveToFirst()) {
				return -1;
			}
			return cursor.getLong(0);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
					cursor = null;
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Writes rbean into the provider and returns the resulting local bean, or null when nothing
	 * was written or a step failed. When a local bean with an id exists, its raw contacts are deleted
	 * first and the remote data is written as a fresh raw contact.
	 */
	public static RealContactBean addToContact(RealContactBean lbean, RealContactBean rbean, ContentResolver cr) {
		//强制覆盖本地的，以云端的为准
		boolean insert = lbean == null || lbean.id < 0;
		// One ContentValues instance is reused for every insert and update below, which is why
		// each section clears it first.
		ContentValues tmp = new ContentValues();
		boolean modifed = false;
		if (!insert) {
			if (lbean != null) {
				// Deleting by CONTACT_ID removes every raw contact aggregated under the local
				// contact, along with the data rows the provider ties to them.
				final int cnt = cr.delete(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts.CONTACT_ID + "=?", new String[] {
						String.valueOf(lbean.id)
				});
				LogUtils.LOGD("delete " + lbean.displayName + " -> " + cnt);
			}
			// Setting insert here makes the existing-contact path rebuild the contact as a fresh
			// raw contact, the same as a new one.
			insert = true;
		}

		long rawId;
		if (insert) {
			// The returned bean is new, so it only ends up holding what rbean writes below, not
			// the old local data.
			lbean = new RealContactBean();
			tmp.clear();
			// Disabling aggregation keeps the provider from merging this raw contact into another
			// contact, so the contact id looked up next belongs to it alone.
			tmp.put(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED);
			Uri row = cr.insert(ContactsContract.RawContacts.CONTENT_URI, tmp);
			if (row == null) {
				LogUtils.LOGE("cant insert contact: " + lbean.displayName);
				return null;
			}
			rawId = ContentUris.parseId(row);
			// The raw id from the insert URI is mapped to its aggregate contact; if none is found
			// the method gives up and returns null without undoing the raw insert.
			lbean.id = getCidByRaw(rawId, cr);
			if (lbean.id < 0) {
				LogUtils.LOGE("cant insert contact2: " + lbean.displayName);
				return null;
			}
			lbean.displayName = rbean.displayName;
			modifed = true;
			LogUtils.LOGD("Add Contact: " + lbean.displayName);
		}
		else {
			List<Long> lst = getRawByCid(lbean.id, cr);
			LogUtils.LOGD("Mod Contact: " + lbean.displayName + " contacts: " + lst.size());
			if (lst.size() <= 0) {
				return null;
			}
			rawId = lst.get(0);
		}
		// Every data row below is attached by this raw contact id in string form.
		final String sid = String.valueOf(rawId);

		// Display name
		tmp.clear();
		if (insert) {
			tmp.put(StructuredName.DISPLAY_NAME, rbean.displayName);
			tmp.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			tmp.put(StructuredName.RAW_CONTACT_ID, sid);
			Uri uri = cr.insert(ContactsContract.Data.CONTENT_URI, tmp);
			LogUtils.LOGD("new displayName: " + rbean.displayName + " : " + uri);
			modifed = true;
		}
		else {
			// StringUtils.sameString decides whether the name changed; if so, the update targets
			// the structured name rows of the whole contact id, not just one raw contact.
			if (!StringUtils.sameString(lbean.displayName, rbean.displayName)) {
				tmp.put(StructuredName.DISPLAY_NAME, rbean.displayName);
				int cnt = cr.update(
						ContactsContract.Data.CONTENT_URI,
						tmp,
						StructuredName.CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + "=?",
						new String[] {
								String.valueOf(lbean.id), StructuredName.CONTENT_ITEM_TYPE,
						}
				);
				LogUtils.LOGD("update displayName: " + lbean.displayName + " -> " + rbean.displayName
						+ " : " + cnt);
				modifed = true;
			}
			else {
				LogUtils.LOGD("skip displayName: " + lbean.displayName);
			}
		}

		//Groups
		cr.delete(ContactsContract.Data.CONTENT_URI,
				ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE
						+ "='" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
						+ "' and " + ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID
						+ "='" + sid + "'", null
		);
		for (StringKVPair pair : rbean.groups) {
			if (!pair.isNull()) {
				tmp.clear();
				tmp.put(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, sid);
				// The pair id is written as the group row id, so it has to name a group that
				// exists on this device.
				tmp.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, pair.id);
				tmp.put(
						ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE,
						ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
				);
				cr.insert(ContactsContract.Data.CONTENT_URI, tmp);
				LogUtils.LOGD("new group: " + lbean.displayName + " -> " + pair.key + "/" + pair.value);
			}
		}
		// The returned bean shares rbean's group list instead of copying it.
		lbean.groups = rbean.groups;

		// Phone
		for (StringKVPair pair : rbean.phones) {
			if (!pair.isNull()) {
				tmp.clear();
				// Decodes the type key: "~Work" gives TYPE_CUSTOM with label "Work", while "2" is
				// stored as the type text; a bare "~" has length 1 and falls to the else branch.
				if (pair.key != null && pair.key.length() > 1 && pair.key.charAt(0) == '~') {
					tmp.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_CUSTOM);
					tmp.put(CommonDataKinds.Phone.LABEL, pair.key.substring(1));
				}
				else {
					tmp.put(CommonDataKinds.Phone.TYPE, pair.key);
				}
				tmp.put(CommonDataKinds.Phone.NUMBER, pair.value);
				// lbean starts empty and grows inside this loop, so a number that appears twice in
				// rbean.phones is inserted only once.
				if (!StringKVPair.exist(lbean.phones, pair)) {
					lbean.phones.add(pair);
					tmp.put(CommonDataKinds.Phone.RAW_CONTACT_ID, sid);
					tmp.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
					cr.insert(ContactsContract.Data.CONTENT_URI, tmp);
					LogUtils.LOGD("new phone: " + lbean.displayName + " -> " + pair.key + "/" + pair.value);
					modifed = true;
				}
				else {
					LogUtils.LOGD("skip phone: " + lbean.displayName + " -> " + pair.key + "/" + pair.value);
				}
			}
		}

		// Email
		for (StringKVPair pair : rbean.emails) {
			if (!pair.isNull()) {
				tmp.clear();
				// Email keys are decoded the same way as phone keys before the address is put in
				// DATA.
				if (pair.key != null && pair.key.length() > 1 && pair.key.charAt(0) == '~') {
					tmp.put(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_CUSTOM);
					tmp.put(CommonDataKinds.Email.LABEL, pair.key.substring(1));
				}
				else {
					tmp.put(CommonDataKinds.Email.TYPE, pair.key);
				}
				tmp.put(CommonDataKinds.Email.DATA, pair.value);
				if (!StringKVPair.exist(lbean.emails, pair)) {
					lbean.emails.add(pair);
					tmp.put(CommonDataKinds.Email.RAW_CONTACT_ID, sid);
					tmp.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE);
					cr.insert(ContactsContract.Data.CONTENT_URI, tmp);
					LogUtils.LOGD("new email: " + lbean.displayName + " -> " + pair.key + "/" + pair.value);
					modifed = true;
				}
				else {
					LogUtils.LOGD("skip email: " + lbean.displayName + " -> " + pair.key + "/" + pair.value);
				}
			}
		}
		// Org
		for (StringKVPair pair : rbean.orgs) {
			if (!pair.isNull()) {
				tmp.clear();
				// The pair maps back to columns the way getContact read them: key to COMPANY,
				// value to TITLE.
				tmp.put(CommonDataKinds.Organization.COMPANY, pair.key);
				tmp.put(CommonDataKinds.Organization.TITLE, pair.value);
				if (!StringKVPair.exist(lbean.orgs, pair)) {
					lbean.orgs.add(pair);
					tmp.put(CommonDataKinds.Organization.RAW_CONTACT_ID, sid);
					tmp.put(ContactsContract.Data.MIMETYPE,
							CommonDataKinds.Organization.CONTENT_ITEM_TYPE
					);
					cr.insert(ContactsContract.Data.CONTENT_URI, tmp);
					LogUtils.LOGD("new Organization: " + lbean.displayName + " -> " + pair.key
							+ "/" + pair.value);
					modifed = true;
				}
				else {
					LogUtils.LOGD("skip Organization: " + lbean.displayName + " -> " + pair.key
							+ "/" + pair.value);
				}
			}
		}
		// Addresses have no isNull check; a field that TextUtils reports as empty is left out, so
		// an address with every field empty is still inserted with only its type.
		for (AddInfo add : rbean.adds) {
			tmp.clear();
			if (add.type != null && add.type.length() > 1 && add.type.charAt(0) == '~') {
				tmp.put(CommonDataKinds.StructuredPostal.TYPE, CommonDataKinds.StructuredPostal.TYPE_CUSTOM);
				tmp.put(CommonDataKinds.StructuredPostal.LABEL, add.type.substring(1));
			}
			else {
				tmp.put(CommonDataKinds.StructuredPostal.TYPE, add.type);
			}
			if (!TextUtils.isEmpty(add.address)) {
				tmp.put(CommonDataKinds.StructuredPostal.STREET, add.address);
			}
			if (!TextUtils.isEmpty(add.city)) {
				tmp.put(CommonDataKinds.StructuredPostal.CITY, add.city);
			}
			if (!TextUtils.isEmpty(add.formatAddress)) {
				tmp.put(
						CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, add.formatAddress
				);
			}
			if (!TextUtils.isEmpty(add.postCode)) {
				tmp.put(CommonDataKinds.StructuredPostal.POSTCODE, add.postCode);
			}
			if (!TextUtils.isEmpty(add.region)) {
				tmp.put(CommonDataKinds.StructuredPostal.REGION, add.region);
			}
			if (!TextUtils.isEmpty(add.poBox)) {
				tmp.put(CommonDataKinds.StructuredPostal.POBOX, add.poBox);
			}
			// AddInfo.exist returns true for a null address, so such an entry is never inserted.
			if (!AddInfo.exist(lbean.adds, add)) {
				lbean.adds.add(add);
				tmp.put(CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, sid);
				tmp.put(ContactsContract.Data.MIMETYPE,
						CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
				);
				cr.insert(ContactsContract.Data.CONTENT_URI, tmp);
				LogUtils.LOGD("new AddInfo: " + lbean.displayName + " -> " + add.formatAddress);
				modifed = true;
			}
			else {
				LogUtils.LOGD("skip AddInfo: " + lbean.displayName + " -> " + add.formatAddress);
			}
		}

		// Any successful new insert sets modifed earlier, so null here only means no step reported
		// a change.
		return modifed ? lbean : null;
	}

	/**
	 * Returns the contact's photo decoded from the provider's stream, or null when there is no
	 * photo or any step throws.
	 */
	public static Bitmap getHead(long cid) {
		Bitmap photo = null;
		try {
			ContentResolver contentResolver = TheApp.sInst.getContentResolver();
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cid);

			InputStream input =
					ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri);

			if (input != null) {
				photo = BitmapFactory.decodeStream(input);
				input.close();
			}
		} catch (Exception ignored) {}
		return photo;
	}

	/**
	 * Accepts a result only when the id query returns exactly one contact; a negative id, no match
	 * or more than one match gives null.
	 */
	public static RealContactBean getById(long cid) {
		ContentResolver cr = TheApp.sInst.getContentResolver();
		Cursor cursor = null;
		RealContactBean lbean = null;
		if (cid >= 0L) {
			cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
					sProjection, android.provider.ContactsContract.Contacts._ID
							+ "='" + cid + "'",
					null, null
			);
			try {
				List<RealContactBean> matchList = getContact(cr, cursor);
				if (matchList != null && matchList.size() == 1) {
					lbean = matchList.get(0);
				}
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					try {
						cursor.close();
					} catch (Exception ignored) {}
				}
			}
		}
		return lbean;
	}

	/**
	 * Holds one postal address. Every text field starts empty, but fields read from the provider
	 * can be null, which is why the comparisons below check for null.
	 */
	public static class AddInfo implements Comparable<AddInfo> {
		public String address = "", city = "", region = "", postCode = "", formatAddress = "",
				poBox = "", type = "";
		public long id = -1;

		/**
		 * Entries that are not objects or lack "type" are skipped without an error; other missing
		 * fields become empty strings and id stays -1.
		 */
		public static List<AddInfo> fromJSON(JSONArray jarr) {
			List<AddInfo> adds = new LinkedList<AddInfo>();
			if (jarr != null) {
				for (int i = 0; i < jarr.length(); ++i) {
					try {
						JSONObject json = jarr.getJSONObject(i);
						AddInfo add = new AddInfo();
						add.address = json.optString("address", "");
						add.city = json.optString("city", "");
						add.formatAddress = json.optString("formatAddress", "");
						add.poBox = json.optString("poBox", "");
						add.postCode = json.optString("postCode", "");
						add.region = json.optString("region", "");
						add.type = json.getString("type");
						adds.add(add);
					} catch (JSONException e) {
					}
				}
			}
			return adds;
		}

		/**
		 * Only fields TextUtils reports as non-empty are written, so an address with an empty type
		 * is written without "type", and fromJSON drops such an entry when it reads it back.
		 */
		public JSONObject toJSON() throws JSONException {
			JSONObject json = new JSONObject();
			if (!TextUtils.isEmpty(address)) {
				json.put("address", address);
			}
			if (!TextUtils.isEmpty(city)) {
				json.put("city", city);
			}
			if (!TextUtils.isEmpty(region)) {
				json.put("region", region);
			}
			if (!TextUtils.isEmpty(postCode)) {
				json.put("postCode", postCode);
			}
			if (!TextUtils.isEmpty(formatAddress)) {
				json.put("formatAddress", formatAddress);
			}
			if (!TextUtils.isEmpty(poBox)) {
				json.put("poBox", poBox);
			}
			if (!TextUtils.isEmpty(type)) {
				json.put("type", type);
			}
			return json;
		}

		/**
		 * This overloads rather than overrides Object.equals, so it is only used where the static
		 * type is AddInfo, as in getContact's duplicate check and exist. The id field is ignored.
		 */
		public boolean equals(AddInfo obj) {
			if (obj == null) {
				return false;
			}
			if (!StringUtils.sameString(address, obj.address)) {
				return false;
			}
			if (!StringUtils.sameString(city, obj.city)) {
				return false;
			}
			if (!StringUtils.sameString(region, obj.region)) {
				return false;
			}
			if (!StringUtils.sameString(type, obj.type)) {
				return false;
			}
			if (!StringUtils.sameString(postCode, obj.postCode)) {
				return false;
			}
			if (!StringUtils.sameString(formatAddress, obj.formatAddress)) {
				return false;
			}
			if (!StringUtils.sameString(poBox, obj.poBox)) {
				return false;
			}
			return true;
		}

		@Override
		public int compareTo(AddInfo another) {
			if (address != null && another.address != null) {
				return address.compareTo(another.address);
			}
			if (city != null && another.city != null) {
				return city.compareTo(another.city);
			}
			if (region != null && another.region != null) {
				return region.compareTo(another.region);
			}
			if (postCode != null && another.postCode != null) {
				return postCode.compareTo(another.postCode);
			}
			if (formatAddress != null && another.formatAddress != null) {
				return formatAddress.compareTo(another.formatAddress);
			}
			if (poBox != null && another.poBox != null) {
				return poBox.compareTo(another.poBox);
			}
			return 0;
		}

		/**
		 * Returns true for a null list or address so callers skip them; otherwise it matches with
		 * the AddInfo equals overload.
		 */
		public static boolean exist(List<AddInfo> list, AddInfo info) {
			if (info == null || list == null) {
				return true;
			}
			for (AddInfo i : list) {
				if (i.equals(info)) {
					return true;
				}
			}
			return false;
		}
	}
}
