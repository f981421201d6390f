/*
 * Acts as the single client of a remote music service and of the media files kept on the phone.
 * Store searches and syncs are built as XML text, and replies come back as length-prefixed blocks
 * that parseSearchResponse and parseResponse walk with an XmlPull parser, with handleTag turning
 * sync tags into songs, lists and id-to-name maps. Stored lists pass through storageCache and
 * dirtyKeys until flushStorage saves them. getPlayer streams a running download, reuses a
 * decrypted temp copy or decrypts the stored file, while startDownload resumes partial ".tmp"
 * downloads. The server's own settings persist as the "parser" record through write, read and
 * saveSelf.
 */
package unnamed;

import components.Application;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import ixnevex.Main;
import ixnevex.MediaItem;

public class Server
    implements ServerApi
{
    /**
     * Items per result page. It is sent as pageSize in search requests, and addResult uses it to
     * turn an absolute result index into a position on its page.
     */
    static final int PAGESIZE = 20;

    /**
     * cacheToFile copies in blocks of twice this size, 25600 bytes.
     */
    static final int DOWNLOAD_BUFSIZE = 12800;

    /**
     * handleTag treats this code as a successful login: it sets loggedIn and adopts the reply's
     * time.
     */
    static final int STATUS_SUCCESS = 0;

    /**
     * Computed once at class load by findStoragePath, and null when no usable root is found.
     * Media, temp and cover file names all start with it, and a non-null value ends in "/".
     */
    public static final String storagePath = findStoragePath();

    private boolean initialized;

    /**
     * Number appended to the temp prefix for the next decrypted copy, starting at 0. sync deletes
     * prefix0, prefix1 and onward only up to the first missing index, so copies are found only
     * while the numbers run on from 0.
     */
    private int tempCounter = 0;

    /**
     * Songs that startBackgroundDownload must not pick, whether they come from the queue or from
     * the stored lists; it is filled through getSkippedSongs.
     */
    private Vector skippedSongs = new Vector();

    /**
     * True only when the "progressive" property equals "true" in any letter case; getPlayer then
     * streams songs that are not yet on the phone.
     */
    private static boolean progressive;

    /**
     * -2 means the "memlimit" property has not been read yet, and -1 means no limit (absent or
     * unparsable). Any other value is a file size in bytes at or above which getPlayer plays a
     * decrypted temp copy instead of a stream of the stored file.
     */
    private static int memLimit = -2;

    /**
     * True while getPlayer opens a stored file; cacheToFile called with wait stalls its copy loop
     * until it drops.
     */
    private boolean connecting;

    /**
     * Buffer and song of the progressive stream started by getPlayer. startDownload resumes that
     * song from the bytes the buffer already holds instead of from a .tmp file.
     */
    private StreamBuffer currentStream;

    private ixnevex.bq currentSong;

    /**
     * Besides serving as a lock, addResult uses this object as the placeholder in MediaQuery slots
     * that have no result yet.
     */
    public static final Object pollLock = new Object();

    /**
     * Set by getInstance, either restored from the "parser" record or newly made.
     */
    private static Server instance;

    private static final String serverUrl;

    /**
     * The .tmp path of the download in progress, or null when none is running. isDownloading
     * reports it, and a foreground startDownload for the same file waits until it is cleared.
     */
    private String pendingTempPath;

    private static final String syncUrl;

    static final String storeUrl;

    private static final String downloadUrl;

    private static final String coverUrl;

    /**
     * Parallel to statusNames: the status text at index i yields the code at index i, so both
     * arrays must keep the same length and order.
     */
    private static final int[] statusCodes;

    private static final String[] statusNames;

    private String deviceId;

    private String clientName;

    /**
     * Milliseconds value the server reported in its last successful reply, or -1 when unknown; it
     * is echoed in the sync request and aged by isSessionValid.
     */
    private long serverTime;

    /**
     * Value of the last reply's milliseconds attribute; it is copied to serverTime only once the
     * status turns out to be SUCCESS.
     */
    private long responseMillis;

    private boolean registerAccepted;

    private boolean loggedIn;

    private boolean offline;

    private int statusCode;

    /**
     * Id-to-name lookups for albums, genres and artists, built lazily from the stored entry lists
     * with the same key names.
     */
    private Hashtable albumMap;

    private Hashtable genreMap;

    private Hashtable artistMap;

    /**
     * Genre-to-artist pairs. As a Hashtable it keeps only the last artist per genre id in memory,
     * while every pair is appended to storage.
     */
    private Hashtable genreToArtistMap;

    /**
     * Key taken from the server's replies and used to open every stored media file through
     * XorFileInputStream; it is persisted by write.
     */
    private String encryptionKey;

    /**
     * -1 until setVolume is called; stored in version 4 records.
     */
    private int volume;

    private String upgradeUrl;

    private Vector pendingMediaIds;

    /**
     * Songs to download in the background, head first; startBackgroundDownload drops head items it
     * can't use.
     */
    private Vector downloadQueue;

    private String conditionMessage;

    private String joinMessage;

    private boolean busy;

    /**
     * Maps a song to the name of a decrypted temp copy already made, so getPlayer can play it
     * again without copying; sync clears it once the copies are deleted.
     */
    private Hashtable pendingFiles;

    private Vector pendingCallbacks;

    /**
     * Monitor that cacheToFile waits on between blocks.
     */
    private static final Object waitLock;

    // Section of the sync response being parsed: 0 none, 1 medias, 2 albums,
    // 3 playlists, 4 genres, 5 artists, 6 copyrightDeletion
    private int responseSection;

    /**
     * The album or user playlist whose tag is open. Nested userMedia tags add or remove song ids
     * on it, and parseResponse stores it at the closing tag.
     */
    private ixnevex.d currentPlaylist;

    /**
     * Holds the genre id inside the genres section but the artist id inside the artists section;
     * nested artist and album tags read it.
     */
    private String currentGenreId;

    /**
     * Vectors loaded by key, shared by loadVector callers until flushStorage runs; dirtyKeys lists
     * the keys whose vectors must be saved then.
     */
    private Hashtable storageCache;

    private Vector dirtyKeys;

    /**
     * How many entries of each log went into the last request when it was cut at its size limit.
     * -1 means the whole log went in, in which case an OK answer removes the whole log.
     */
    private int playedCount;

    private int syncCount;

    private int deleteCount;

    /**
     * In-flight CoverLoader per cover id, so a second loadCover for the same id only adds its
     * callback.
     */
    private Hashtable coverCache;

    /**
     * Element classes for Storage.load, resolved on first use by classForName.
     */
    private static Class serverClass;

    private static Class songClass;

    private static Class playlistClass;

    private static Class entryClass;

    static
      {
        String prop = Application.getProperty("progressive");
        progressive = prop != null && "true".equalsIgnoreCase(prop);
        // The server root, with a built-in default, gives the four endpoint URLs by appending
        // fixed paths.
        String url = Application.getProperty("server_url");
        if (url == null)
          url = "http://gateway.example";
        serverUrl = url;
        syncUrl = serverUrl + "/api/mobileapi/syncService";
        storeUrl = serverUrl + "/api/mobileapi/storeService";
        downloadUrl = serverUrl + "/api/mobileapi/downloadMedia";
        coverUrl = serverUrl + "/covers/album/";
        // Codes equal their index here, so a status text's position in statusNames is its code;
        // "DAILY_LIMIT_REACHED" gives 10.
        statusCodes = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
        statusNames = new String[] { "SUCCESS", "SUCCESS_DISPLAY_TERMS",
            "FAILED_DUE_ROAMING", "FAILED_SERVICE_SUBSCRIPTION",
            "USER_IS_BLOCKED", "USER_IS_PREPAID", "REGISTER_TO_WEB_ONLY",
            "REGISTER_TO_APPLICATION_FIRST", "WRONG_ACCESS_POINT", "ERROR",
            "DAILY_LIMIT_REACHED" };
        waitLock = new Object();
      }

    /**
     * Reads "memlimit" on the first call only, using -2 as the not-yet-read mark. "500000" gives
     * 500000, and a missing or unparsable value gives -1, which every caller treats as no limit.
     */
    private static int getMemLimit()
    {
      if (memLimit < -1)
        {
          String lim = Application.getProperty("memlimit");
          int li = -1;
          try
            {
              if (lim != null)
                li = Integer.parseInt(lim);
            }
          catch (Throwable t)
            {
              // Ignore exception
            }
          memLimit = li;
        }
      return memLimit;
    }

    /**
     * Sets the -1 marks for unknown time, volume and log counts. Once a Server exists as instance,
     * any further construction throws IllegalStateException.
     */
    public Server()
    {
      serverTime = -1;
      responseMillis = -1;
      volume = -1;
      pendingMediaIds = new Vector();
      downloadQueue = new Vector();
      pendingFiles = new Hashtable();
      pendingCallbacks = new Vector();
      storageCache = new Hashtable();
      dirtyKeys = new Vector();
      playedCount = -1;
      syncCount = -1;
      deleteCount = -1;
      coverCache = new Hashtable();
      
      if (instance != null)
        throw new IllegalStateException();
    }

    /**
     * Returns the cached vector for key, loading it from Storage on first use. Callers change the
     * returned vector in place and must pass it to storeVector for flushStorage to save the
     * change.
     */
    private Vector loadVector(String key, Class type)
    {
      Vector result = (Vector)storageCache.get(key);
      if (result == null)
        {
          result = Storage.getInstance().load(key, type);
          storageCache.put(key, result);
        }
      return result;
    }
    
    /**
     * Caches v under key and lists key in dirtyKeys; repeated calls for one key don't add it
     * twice.
     */
    private void storeVector(String key, Vector v)
    {
      storageCache.put(key, v);
      if (!dirtyKeys.contains(key))
        dirtyKeys.addElement(key);
    }

    /**
     * Saves every dirty vector, then empties both the dirty list and the cache so later loads read
     * Storage afresh. Until this runs, changes made while parsing exist only in memory.
     */
    final void flushStorage()
    {
      for (int i = 0; i < dirtyKeys.size(); i++)
        {
          String key = (String)dirtyKeys.elementAt(i);
          Vector v = (Vector)storageCache.get(key);
          Storage.getInstance().save(key, v);
        }
      dirtyKeys.removeAllElements();
      storageCache.clear();
    }

    /**
     * Replaces the queue with songs in array order.
     */
    public final void setDownloadQueue(ixnevex.bq[] songs)
    {
      downloadQueue.removeAllElements();
      for (int i = 0; i < songs.length; i++)
        downloadQueue.addElement(songs[i]);
    }

    /**
     * Restores the server from the first element of the "parser" record that saveSelf writes, or
     * makes a new one when the record is empty. On that first call a DecryptThread is started,
     * except when Application's device flag is set and memlimit isn't 1.
     */
    public static synchronized Server getInstance()
    {
      if (instance == null)
        {
          Vector data = Storage.getInstance().load("parser",
              serverClass == null ? (serverClass = classForName("unnamed.Server")) : serverClass);
          if (data != null && data.size() != 0)
            instance = (Server)data.elementAt(0);
          else
            instance = new Server();
          if (!Application.IS_SAMSUNG || getMemLimit() == 1)
            {
              DecryptThread t = new DecryptThread("Decrypt");
              t.start();
            }
        }
      return instance;
    }

    /**
     * Hands this server and the objects the player depends on to a PlayerEventListener registered
     * on p.
     */
    private void addListener(Player p, Object[] streams)
    {
      p.addPlayerListener(new PlayerEventListener(this, streams));
    }

    /**
     * Maps its arguments onto startSearch: query1 to query5 become artist, album, genre, playlist
     * and search text, keyword becomes the search type and mdaId the page number. No callback is
     * given, and the error flag is a fresh one.
     */
    public final void search(final int command, String query1, String query2,
        String query3, String query4, final String query5,
        final String keyword, final int mdaId, final ResultList resultList)
    {
      startSearch(command, query1, query2, query3, query4, query5, keyword, mdaId,
          resultList, null, new boolean[1]);
    }

    public final boolean isInitialized()
    {
      return initialized;
    }

    public final void setInitialized(boolean in)
    {
      initialized = true;
    }

    public final boolean isBusy()
    {
      return busy;
    }

    public static boolean isProgressive()
    {
      return progressive;
    }

    /**
     * All the work is done by the StoreRequest constructed here; nothing keeps a reference to it.
     */
    public static void startSearch(final int command, String artistId, String albumId,
        final String genreId, final String playlistId, final String search,
        final String searchType, final int pageNumber,
        final ResultList resultList, final Callback callback,
        final boolean[] errorFlag)
    {
      new StoreRequest(command, artistId, albumId, genreId, playlistId,
              search, searchType, pageNumber, resultList, callback, errorFlag);
    }

    /**
     * For a MediaQuery the absolute index becomes a position on the page, padded with pollLock
     * placeholders. With page 3 and index 45 the position is 45 - 2 * 20 = 5, so a list of 2 items
     * grows to 6 and item 5 is then set. A MediaResult takes the absolute index.
     */
    private static void addResult(int index, int pageNumber, Object object,
        ResultList resultList)
    {
      if (resultList instanceof MediaQuery)
        {
          index = index - (pageNumber - 1) * PAGESIZE;
          while (resultList.size() <= index)
            {
              resultList.addItem(pollLock);
            }
          ((MediaQuery)resultList).setItem(index, object);
          return;
        }
      ((MediaResult)resultList).setItem(index, object);
    }

    // XML event types: 1 end of document, 2 start tag, 3 end tag
    final void parseSearchResponse(int pageNumber, DataInputStream inDis,
        final int category, final ResultList resultList,
        final Callback callback)
        throws IOException
    {
      try
        {
          // The reply holds a 3-digit length-prefixed status string, where "000" means no reply
          // and ends here. Then comes an 8-digit sized XML block, then cover entries, each a
          // length-prefixed id followed by sized image data, until a "000" length.
          String success = getInstance().readLengthPrefixed(inDis);
          if (success == null)
            return;
          getInstance();
          InputStream is = readSizedStream(inDis);
          getInstance();
          XmlParser parser = createXmlParser(is);
          int type = parser.next();
          // Results are numbered across pages, so page 2 starts at 20.
          int idx = (pageNumber - 1) * PAGESIZE;
          boolean done = false;
          MediaItem item;
          ixnevex.bq song;
          // Parsing ends at the end of the XML block or at the closing response tag.
          while (type != 1 && !done)
            {
              switch (type)
                {
                case 2:
                  String tag = parser.getName();
                  // Each item kind stores its id with setOverrideName, which applyCover matches
                  // against cover ids, plus a display mode: album 3, artist 2, genre 1, playlist
                  // 4.
                  if (tag.equals("album"))
                    {
                      item = new MediaItem(parser.getAttributeValue(null, "artistName"), parser
                          .getAttributeValue(null, "name"), null, category);
                      item.setOverrideName(parser.getAttributeValue(null, "id"));
                      item.setDisplayMode(3);
                      addResult(idx, pageNumber, item, resultList);
                      idx++;
                    }
                  else if (tag.equals("media"))
                    {
                      // Songs keep their id as the unique key and the genre name in the composer
                      // field; an empty or missing length leaves the duration unset.
                      song = new ixnevex.bq();
                      song.setUniqueKey(parser.getAttributeValue(null, "id"));
                      song.setTitle(parser.getAttributeValue(null, "name"));
                      song.setAlbum(parser.getAttributeValue(null, "albumName"));
                      song.setArtist(parser.getAttributeValue(null, "artistName"));
                      String dur = parser.getAttributeValue(null, "length");
                      if (dur != null && dur.length() > 0)
                        song.setDurationSeconds(Integer.parseInt(dur));
                      song.setComposer(parser.getAttributeValue(null, "genreName"));
                      addResult(idx, pageNumber, song, resultList);
                      idx++;
                    }
                  else if (tag.equals("genre"))
                    {
                      item = new MediaItem("", "", parser.getAttributeValue(null, "name"),
                          category);
                      item.setOverrideName(parser.getAttributeValue(null, "id"));
                      item.setDisplayMode(1);
                      addResult(idx, pageNumber, item, resultList);
                      idx++;
                    }
                  else if (tag.equals("playlist"))
                    {
                      item = new MediaItem(parser.getAttributeValue(null, "name"), category);
                      item.setOverrideName(parser.getAttributeValue(null, "id"));
                      item.setDisplayMode(4);
                      addResult(idx, pageNumber, item, resultList);
                      idx++;
                    }
                  else if (tag.equals("artist"))
                    {
                      item = new MediaItem(parser.getAttributeValue(null, "name"), null,
                          null, category);
                      item.setOverrideName(parser.getAttributeValue(null, "id"));
                      item.setDisplayMode(2);
                      addResult(idx, pageNumber, item, resultList);
                      idx++;
                    }
                  else if (tag.equals("totalItemsInSearch"))
                    {
                      // The total goes to a MediaResult as the index with a null item, and to the
                      // callback as an Integer.
                      final int totalItems = Integer.parseInt(parser.nextText());
                      if (resultList instanceof MediaResult)
                        addResult(totalItems, pageNumber, null, resultList);
                      if (callback != null)
                        callback.actionPerformed(new ResultEvent(new Integer(
                            totalItems)));
                    }
                  break;
                case 3:
                  if (parser.getName().equals("response"))
                    done = true;
                  break;
                default:
                  break;
                }
              if (!done)
                type = parser.next();
            }
          // Each cover id has its first character dropped before matching, so "a42" matches an
          // item with id "42". Decoding happens on this thread, while applyCover may move to the
          // event thread.
          String coverId = getInstance().readLengthPrefixed(inDis);
          while (coverId != null)
            {
              getInstance();
              is = readSizedStream(inDis);
              applyCover(coverId.substring(1), ImageDecoder.decode(is), resultList);
              coverId = getInstance().readLengthPrefixed(inDis);
            }
        }
      catch (XmlException xe)
        {
          Application.handleException(xe, "Server Response Error");
        }
    }

    private void applyCover(String id, CoverImage cover, 
        ResultList resultList)
    {
      // List updates must run on the event thread: any other thread reposts the same cover through
      // callSerially and returns.
      if (!Device.getInstance().isEventThread())
        {
          Device.getInstance().callSerially(new CoverCallback(this, id, cover, 
              resultList));
          return;
        }
      // Every item with a matching id gets the cover, not only the first. A MediaQuery is told by
      // setting the item again, and a MediaResult by notifyChanged(2, i).
      int count = resultList.size();
      for (int i = 0; i < count; i++)
        {
          Object generic = resultList.getItem(i);
          if (generic instanceof MediaItem)
            {
              if (((MediaItem)generic).getOverrideName().equals(id))
                {
                  ((MediaItem)generic).setCover(cover);
                  if (resultList instanceof MediaQuery)
                    {
                      ((MediaQuery)resultList).setItem(i, generic);
                    }
                  else
                    {
                      ((MediaResult)resultList).notifyChanged(2, i);
                    }
                }
            }
          else if (generic instanceof ixnevex.bq
              && id.equals(((ixnevex.bq)generic).getUniqueKey()))
            {
              ((ixnevex.bq)generic).setCachedImage(cover);
              if (resultList instanceof MediaQuery)
                {
                  ((MediaQuery)resultList).setItem(i, generic);
                }
              else
                {
                  ((MediaResult)resultList).notifyChanged(2, i);
                }
            }
        }
    }

    /**
     * Page 2 with no "store_icon" property gives <paging pageNumber="2" pageSize="20" />. With
     * "store_icon" set to 48, the paging tag closes early and <cover width="48" height="48" />
     * follows, with the shared closing text ending the cover tag.
     */
    final String buildRequestXml(String cmd, String artistId, String albumId,
        String genreId, String playlistId, String search, int pageNumber)
    {
      StringBuffer xml = new StringBuffer();
      xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      xml.append("<request>");
      xml.append("<name>");
      xml.append(cmd);
      xml.append("</name>");
      xml.append("<paging pageNumber=\"");
      xml.append(pageNumber);
      xml.append("\" pageSize=\"");
      xml.append(PAGESIZE);
      String storeIcon = Application.getProperty("store_icon");
      if (storeIcon != null)
        {
          xml.append("\" />");
          xml.append("<cover width=\"");
          xml.append(storeIcon);
          xml.append("\" height=\"");
          xml.append(storeIcon);
        }
      xml.append("\" />");
      xml.append("<parameters>");
      appendTag(xml, artistId, "artistID");
      appendTag(xml, albumId, "albumID");
      appendTag(xml, genreId, "genreID");
      appendTag(xml, playlistId, "playlistID");
      appendTag(xml, search, "searchText");
      xml.append("</parameters>");
      xml.append("</request>\n");
      return xml.toString();
    }

    /**
     * A null value leaves the tag out entirely; an empty string still writes an empty element.
     */
    private static void appendTag(StringBuffer xml, String value, String tag)
    {
      if (value != null)
        {
          xml.append("<");
          xml.append(tag);
          xml.append(">");
          // &, < and > are written as entities, so the value stays text inside its tag.
          for (int i = 0; i < value.length(); i++)
            {
              char c = value.charAt(i);
              if (c == '&')
                xml.append("&amp;");
              else if (c == '<')
                xml.append("&lt;");
              else if (c == '>')
                xml.append("&gt;");
              else
                xml.append(c);
            }
          xml.append("</");
          xml.append(tag);
          xml.append(">");
        }
    }

    /**
     * Plays a decrypted temp copy made by cacheToFile, and returns null after closing what it
     * opened when the file is missing or anything fails. Below the memory limit, or without one,
     * it reads the file as a stream past the 4-byte marker; at or above the limit it renames the
     * file and plays it by name.
     */
    private Player playFile(String filename)
    {
      InputStream is = null;
      FileConnection fc = null;
      try
        {
          fc = (FileConnection)Connector.open(filename, Connector.READ_WRITE);
          if (!fc.exists())
            {
              Util.close(fc);
              return null;
            }
          // cacheToFile writes the marker only when the source is under the limit or no limit is
          // set. Files taking this branch are handed to the player by name with an ".mp3" suffix.
          if (getMemLimit() >= 0 && fc.fileSize() >= getMemLimit())
            {
              fc.setHidden(true);
              try
                {
                  // rename takes the new name without a folder, so the file stays where it is as
                  // name + ".mp3"; flushTempFiles later deletes these names.
                  fc.rename(filename.substring(filename.lastIndexOf('/') + 1) + ".mp3");
                }
              catch (Exception renameError)
                {
                  // If the rename fails, any file already named name + ".mp3" is deleted and the
                  // rename is tried once more. A second failure reaches the outer catch, and the
                  // method returns null.
                  Util.close(fc);
                  fc = (FileConnection)Connector.open(filename + ".mp3",
                      Connector.READ_WRITE);
                  fc.delete();
                  Util.close(fc);
                  fc = (FileConnection)Connector.open(filename, Connector.READ_WRITE);
                  fc.rename(filename.substring(filename
                      .lastIndexOf('/') + 1)
                      + ".mp3");
                }
              Util.close(fc);
              // The connection is closed before playing because the player opens the file by its
              // locator; the listener receives that path.
              Player p = Manager.createPlayer(filename + ".mp3");
              addListener(p, new Object[] { filename + ".mp3", null });
              return p;
            }
          is = fc.openInputStream();
          // skip the 4-byte marker written in front of the audio data
          int toRead = 4;
          // This skips the 4-byte marker that cacheToFile writes in front of the audio. A short
          // read is repeated until all 4 bytes are consumed, or the stream ends (read gives -1).
          int read = is.read(new byte[toRead]);
          int n = read;
          while (read < toRead && n >= 0)
            read += (n = is.read(new byte[toRead - read]));
          Player player;
          try
            {
              // If creating the player for "audio/mpeg" throws, the same stream is tried as
              // "audio/mp3".
              player = Manager.createPlayer(is, "audio/mpeg");
              addListener(player, new Object[] { fc, is });
            }
          catch (Throwable _t)
            {
              player = Manager.createPlayer(is, "audio/mp3");
              addListener(player, new Object[] { fc, is });
            }
          return player;
        }
      catch (Exception ex)
        {
          ex.printStackTrace();
          Util.close(is);
          Util.close(fc);
        }
      return null;
    }

    /**
     * Returns a player for song, or null. In progressive mode a song not yet on the phone is
     * streamed while it downloads. Otherwise, or if that fails, a temp copy listed in pendingFiles
     * is reused. Failing that, the stored file is decrypted as a stream; files at or above the
     * memory limit, or ones the player rejects, are first copied to a new temp file and played
     * through playFile.
     */
    public final Player getPlayer(ixnevex.bq song, boolean keepScreen[],
        boolean disablePoll[])
    {
      Player p = null;
      // StreamProgress feeds the download into is, and StreamCleanup runs in the background
      // alongside it. currentSong and currentStream are set first because startDownload reads them
      // for the resume offset.
      if (progressive && !isDownloaded(song))
        {
          XorFileInputStream is = new XorFileInputStream();
          try
            {
              currentSong = song;
              currentStream = StreamBuffer.open(song.getStreamKey());
              download(song, new StreamProgress(this, is), keepScreen, disablePoll);
              Device.getInstance().runInBackground(new StreamCleanup(this, is));
              p = Manager.createPlayer(is, "audio/mpeg");
              p.prefetch();
              addListener(p, new Object[] { is });
              return p;
            }
          catch (Exception e)
            {
              Application.handleException(e, null);
            }
        }
      // A copy made earlier for this song is reused; if playFile returns null, for example after
      // sync deleted the copy, the stored file is tried.
      String fileName = (String)pendingFiles.get(song);
      if (fileName != null)
        {
          Player cached = playFile(fileName);
          if (cached != null)
            return cached;
        }
      // connecting and busy stay set until the finally block, so a background cacheToFile pauses
      // while this opens the stored file.
      connecting = true;
      busy = true;
      FileConnection fc = null;
      Player result;
      try
        {
          fc = (FileConnection)Connector.open(getInstance().getLocalPath(song));
          XorFileInputStream is = new XorFileInputStream();
          is.open(fc, getInstance().encryptionKey);
          // Example: with memlimit 300000, a 450000-byte stored file is copied to the temp prefix
          // plus tempCounter, say 3. The counter moves to 4, and the name is kept in pendingFiles
          // for later plays.
          if (getMemLimit() != -1 && fc.fileSize() >= getMemLimit())
            {
              String filename = storagePath + "ccdfjkd" + instance.tempCounter;
              instance.tempCounter++;
              Util.close(fc);
              Util.close(is);
              cacheToFile(song, filename, false);
              Util.close(is);
              instance.pendingFiles.put(song, filename);
              return playFile(filename);
            }
          try
            {
              p = Manager.createPlayer(is, "audio/mpeg");
              p.prefetch();
              addListener(p, new Object[] { is });
              result = p;
            }
          catch (Throwable _t)
            {
              // createPlayer or prefetch threw, so the stream can't be played directly; the same
              // copy-and-playFile route is taken whatever the file size.
              Util.close(p);
              String filename = storagePath + "ccdfjkd" + instance.tempCounter;
              instance.tempCounter++;
              Util.close(fc);
              Util.close(is);
              cacheToFile(song, filename, false);
              instance.pendingFiles.put(song, filename);
              return playFile(filename);
            }
        }
      catch (Exception e)
        {
          e.printStackTrace();
          Application.handleException(e, null);
          return null;
        }
      finally
        {
          // Runs on every return, including the copy routes, so connecting and busy are cleared
          // even when playback setup failed.
          Util.close(fc);
          connecting = false;
          busy = false;
        }
      return result;
    }

    /**
     * Decrypts song's stored file into output, replacing any existing file. Errors are reported
     * through Application.handleException, and every connection and stream is closed on the way
     * out.
     */
    private static void cacheToFile(ixnevex.bq song, String output, boolean wait)
    {
      FileConnection audioFile = null;
      FileConnection fc = null;
      OutputStream sink = null;
      XorFileInputStream is = null;
      try
        {
          fc = (FileConnection)Connector.open(getInstance().getLocalPath(song));
          is = new XorFileInputStream();
          is.open(fc, getInstance().encryptionKey);
          audioFile = (FileConnection)Connector.open(output);
          if (audioFile.exists())
            {
              try
                {
                  audioFile.delete();
                }
              catch (Throwable t)
                {
                  t.printStackTrace();
                }
            }
          audioFile.create();
          sink = new BufferedOutput(audioFile.openOutputStream());
          // The 4-byte marker leads only copies of files under the limit, which playFile reads as
          // a stream and skips.
          if (getMemLimit() == -1 || getMemLimit() > fc.fileSize())
            sink.write(new byte[] { 'J', 'F', 'I', 'F' });
          // Blocks of 25600 bytes; readBlock returns -1 at the end of the decrypted data.
          byte[] buf = new byte[DOWNLOAD_BUFSIZE * 2];
          int r = is.readBlock(buf, 0, buf.length);
          while (r != -1)
            {
              sink.write(buf, 0, r);
              if (wait)
                synchronized (waitLock)
                  {
                    // With wait set, the copy yields after each block: it waits in 50 ms steps
                    // while getPlayer is opening a file, then once more, so it copies at most one
                    // block per 50 ms.
                    while (instance.connecting)
                      waitLock.wait(50);
                    waitLock.wait(50);
                  }
              r = is.readBlock(buf, 0, buf.length);
            }
        }
      catch (Exception e)
        {
          e.printStackTrace();
          Application.handleException(e, null);
        }
      finally
        {
          Util.close(sink);
          Util.close(is);
          Util.close(audioFile);
          Util.close(fc);
        }
    }

    public final String getEncryptionKey()
    {
      return encryptionKey;
    }

    public final boolean isOffline()
    {
      return offline;
    }

    public final void setOffline(boolean connError)
    {
      loggedIn = true;
      offline = true;
    }

    public static MediaResult createMediaResult(String command, String artistId,
        String albumId, String genreId, String playlistId, String search,
        int pageNumber)
    {
      return new MediaResult(command, null, null, genreId, null, null, pageNumber);
    }

    public final void sync(Callback callback)
    {
      FileConnection fc = null;
      try
        {
          for (int i = 0; i < 100; i++)
            {
              fc = (FileConnection)Connector.open(storagePath + "ccdfjkd" + i,
                  Connector.READ_WRITE);
              if (!fc.exists())
                {
                  Util.close(fc);
                  fc = null;
                  break;
                }
              fc.delete();
              Util.close(fc);
              fc = null;
            }
        }
      catch (Throwable e)
        {
          e.printStackTrace();
          Util.close(fc);
        }
      flushTempFiles();
      pendingFiles.clear();
      pendingMediaIds.removeAllElements();
      // The SyncRequest gets the sync URL and the callback; saveSelf then stores the server
      // record.
      new SyncRequest(this, syncUrl, null, null, true, callback);
      saveSelf();
    }

    /**
     * ".mp3" names only come from playFile's rename when a limit is set, so without one there is
     * nothing to delete. Like sync, it stops at the first missing index.
     */
    public static void flushTempFiles()
    {
      FileConnection fc = null;
      try
        {
          if (getMemLimit() >= 0)
            for (int i = 0; i < 100; i++)
              {
                fc = (FileConnection)Connector.open(storagePath + "ccdfjkd" + i
                    + ".mp3",
                    Connector.READ_WRITE);
                if (!fc.exists())
                  {
                    Util.close(fc);
                    fc = null;
                    return;
                  }
                fc.delete();
                Util.close(fc);
                fc = null;
              }
        }
      catch (Throwable _t)
        {
          _t.printStackTrace();
          Util.close(fc);
        }
    }

    /**
     * Reads a 3-digit ASCII length, then that many bytes as a string in the platform's default
     * encoding. "012" reads 12 bytes, and "000" marks the end and returns null. An unparsable
     * length returns null, but before login it first shows an error dialog and exits the
     * application. A short stream throws EOFException from readFully.
     */
    private String readLengthPrefixed(DataInputStream in)
        throws IOException
    {
      byte[] lenStr = new byte[3];
      try
        {
          in.readFully(lenStr);
          if (lenStr[2] == '0' && lenStr[1] == '0' && lenStr[0] == '0')
            return null;
          int len = Integer.parseInt(new String(lenStr));
          byte[] data = new byte[len];
          in.readFully(data);
          return new String(data);
        }
      catch (NumberFormatException nfe)
        {
          if (!loggedIn)
            {
              Main app = (Main)Application.getInstance();
              app.showMessageDialog("m.CantLoginError", "dialog_icon_2.png");
              Application.exit();
            }
        }
      return null;
    }

    /**
     * Reads an 8-digit ASCII length, then the whole block into memory: "00001234" yields a stream
     * over 1234 bytes. Unlike readLengthPrefixed, a bad length throws NumberFormatException to the
     * caller.
     */
    private static InputStream readSizedStream(DataInputStream inDis)
        throws IOException
    {
      byte[] lenStr = new byte[8];
      inDis.readFully(lenStr);
      int len = Integer.parseInt(new String(lenStr));
      byte[] data = new byte[len];
      inDis.readFully(data);
      return new ByteArrayInputStream(data);
    }

    /**
     * Relaxed mode lets the XmlPull parser accept loosely formed markup, and require(0, ...)
     * checks that parsing starts at START_DOCUMENT.
     */
    private static XmlParser createXmlParser(InputStream in)
        throws UnsupportedEncodingException, XmlException
    {
      XmlParser parser = new XmlParser();
      parser.setFeature(
          "http://xmlpull.org/v1/doc/features.html#relaxed",
          true);
      parser.setInput(new InputStreamReader(in, "UTF-8"));
      parser.require(0, null, null);
      return parser;
    }

    /**
     * Sorts playlists in place with PlaylistComparator, then looks only at the first song of each
     * list. It returns the full record from songs for the first such song that is playable and not
     * yet downloaded, or null if none qualifies.
     */
    private ixnevex.bq findFirstPlayable(Vector playlists, Vector songs)
    {
      ListOps.sort(playlists, new PlaylistComparator());
      for (int i = 0; i < playlists.size(); i++)
        {
          ixnevex.d playlist = (ixnevex.d)playlists.elementAt(i);
          Vector keys = playlist.getSongs();
          if (keys != null && keys.size() > 0)
            {
              ixnevex.bq s = (ixnevex.bq)keys.elementAt(0);
              if (s != null)
                {
                  s = findSongByKey(s.getUniqueKey(), songs);
                  if (s != null && s.isPlayable() && !isDownloaded(s))
                    return s;
                }
            }
        }
      return null;
    }

    /**
     * Finds the stored record through indexOf, which compares with bq.equals against a probe
     * carrying only the key; returns null when nothing matches.
     */
    private static ixnevex.bq findSongByKey(String key, Vector songs)
    {
      ixnevex.bq lookup = new ixnevex.bq();
      lookup.setUniqueKey(key);
      int idx = songs.indexOf(lookup);
      if (idx >= 0)
        return (ixnevex.bq)songs.elementAt(idx);
      return null;
    }

    /**
     * The map is built on first use from the stored "genreMap" entries; a null or unknown id gives
     * null. albumName and artistName follow the same scheme.
     */
    private String genreName(String id)
    {
      if (id == null)
        return null;
      if (genreMap == null)
        genreMap = loadMap("genreMap");
      return (String)genreMap.get(id);
    }

    private String albumName(String id)
    {
      if (id == null)
        return null;
      if (albumMap == null)
        albumMap = loadMap("albumMap");
      return (String)albumMap.get(id);
    }

    private String artistName(String id)
    {
      if (id == null)
        return null;
      if (artistMap == null)
        artistMap = loadMap("artistMap");
      return (String)artistMap.get(id);
    }

    /**
     * Parses a sync reply: a discarded length-prefixed string, then one sized XML block. Start
     * tags go to handleTag, and its false answer aborts the parse and is returned. End tags store
     * finished lists, close sections and, at the closing response tag, merge the collected songs.
     * Malformed XML is reported and still returns true, as normal replies do.
     */
    final boolean parseResponse(DataInputStream dis)
        throws IOException
    {
      try
        {
          // Reset so values from an earlier reply don't carry over.
          this.statusCode = 0;
          this.upgradeUrl = null;
          readLengthPrefixed(dis);
          InputStream is = readSizedStream(dis);
          XmlParser parser = createXmlParser(is);
          int type = parser.next();
          Vector songs = new Vector();
          while (type != 1)
            {
              switch (type)
                {
                default:
                  break;
                case 2:
                  if (!handleTag(parser.getName(), parser, songs))
                    return false;
                  break;
                case 3:
                  String tag = parser.getName();
                  if (tag.equals("response"))
                    {
                      // Songs from userMedia tags still hold ids in their genre, album and artist
                      // fields. They are swapped for names here, after every map entry in the
                      // reply has been read.
                      if (songs.size() > 0)
                        {
                          Vector video = loadVector(
                              "video",
                              songClass == null ? (songClass = classForName("ixnevex.bq"))
                                  : songClass);
                          Vector audio = loadVector(
                              "audio",
                              songClass == null ? (songClass = classForName("ixnevex.bq"))
                                  : songClass);
                          boolean updateVideo = false;
                          boolean updateAudio = false;
                          for (int i = 0; i < songs.size(); i++)
                            {
                              ixnevex.bq song = (ixnevex.bq)songs.elementAt(i);
                              Vector tgt = audio;
                              song.setComposer(genreName(song.getComposer()));
                              // The album id is copied to albumId before the album field is
                              // overwritten with the name, since that field held the id until now.
                              song.setAlbumId(song.getAlbum());
                              song.setAlbum(albumName(song.getAlbumId()));
                              song.setArtist(artistName(song.getArtist()));
                              // Videos go to the "video" list and everything else to "audio". A
                              // record equal to an existing one replaces it in place, so list
                              // order is kept.
                              if (song.isMetadataLoaded())
                                {
                                  tgt = video;
                                  updateVideo = true;
                                }
                              else
                                updateAudio = true;
                              int idx = tgt.indexOf(song);
                              if (idx >= 0)
                                tgt.setElementAt(song, idx);
                              else
                                tgt.addElement(song);
                            }
                          if (updateVideo)
                            storeVector("video", video);
                          if (updateAudio)
                            {
                              storeVector("audio", audio);
                              return true;
                            }
                        }
                      return true;
                    }
                  // A closing album tag files currentPlaylist into "albums", replacing an equal
                  // stored list or appending a new one; userPlaylist does the same for "playlist".
                  if (tag.equals("album") && currentPlaylist != null)
                    {
                      Vector albums = loadVector(
                          "albums",
                          playlistClass == null ? (playlistClass = classForName("ixnevex.d"))
                              : playlistClass);
                      int idx = albums.indexOf(currentPlaylist);
                      if (idx >= 0)
                        albums.setElementAt(currentPlaylist, idx);
                      else
                        albums.addElement(currentPlaylist);
                      storeVector("albums", albums);
                      break;
                    }
                  if (tag.equals("userPlaylist"))
                    {
                      if (currentPlaylist == null)
                        break;
                      Vector playlists = loadVector(
                          "playlist",
                          playlistClass == null ? (playlistClass = classForName("ixnevex.d"))
                              : playlistClass);
                      int idx = playlists.indexOf(currentPlaylist);
                      if (idx >= 0)
                        playlists.setElementAt(currentPlaylist, idx);
                      else
                        playlists.addElement(currentPlaylist);
                      storeVector("playlist", playlists);
                      break;
                    }
                  // Closing a section tag returns to state 0 only when it matches the open
                  // section, so a same-named tag nested in another section leaves the state alone.
                  if (tag.equals("medias") && responseSection == 1)
                    {
                      responseSection = 0;
                      break;
                    }
                  if (tag.equals("albums")
                      && responseSection == 2)
                    {
                      responseSection = 0;
                      break;
                    }
                  if (tag.equals("playlists")
                      && responseSection == 3)
                    {
                      responseSection = 0;
                      break;
                    }
                  if (tag.equals("genres")
                      && responseSection == 4)
                    {
                      responseSection = 0;
                      break;
                    }
                  if (tag.equals("artists")
                      && responseSection == 5)
                    {
                      responseSection = 0;
                      break;
                    }
                  if (tag.equals("medias") && responseSection == 1)
                    {
                      responseSection = 0;
                      break;
                    }
                  if (tag.equals("copyrightDeletion")
                      && responseSection == 6)
                    {
                      responseSection = 0;
                    }
                  break;
                }
              type = parser.next();
            }
          return true;
        }
      catch (XmlException xe)
        {
          Application.handleException(xe, "Server response Error");
          return true;
        }
    }

    /**
     * Picks one song and starts a silent download for it, unless the "bgdownload" property is
     * exactly "false". Queue items that are not playable, already downloaded or skipped are
     * removed from the head, and the first usable one is chosen but stays queued.
     */
    public final void startBackgroundDownload()
    {
      String bg = Application.getProperty("bgdownload");
      if (bg != null && "false".equals(bg))
        return;
      ixnevex.bq song;
      while (true)
        {
          // With an empty queue, the first song of each stored playlist is tried, then of each
          // stored album; a song listed in skippedSongs is passed over.
          if (0 >= downloadQueue.size())
            {
              Vector audio = Storage.getInstance().load(
                  "audio",
                  songClass == null ? (songClass = classForName("ixnevex.bq")) : songClass);
              song = findFirstPlayable(Storage.getInstance().load(
                  "playlist",
                  playlistClass == null ? (playlistClass = classForName("ixnevex.d"))
                      : playlistClass), audio);
              if (song == null || skippedSongs.contains(song))
                {
                  song = findFirstPlayable(Storage.getInstance().load(
                      "albums",
                      playlistClass == null ? (playlistClass = classForName("ixnevex.d"))
                          : playlistClass), audio);
                  if (song != null && skippedSongs.contains(song))
                    song = null;
                }
              break;
            }
          ixnevex.bq s = (ixnevex.bq)downloadQueue.elementAt(0);
          if (s.isPlayable() && !isDownloaded(s) && !skippedSongs.contains(s))
            {
              song = s;
              break;
            }
          downloadQueue.removeElementAt(0);
        }
      // The error and redirect flags are fresh arrays that no caller holds.
      if (song != null)
        startDownload(song, null, new boolean[1], new boolean[1], true);
    }

    /**
     * Handles one start tag of a sync reply and returns true to continue. It returns false only
     * after a changed encryption key was accepted and the stored lists wiped, which ends the
     * parse. Section tags set responseSection, and the meaning of artist, album and userMedia tags
     * depends on it.
     */
    private boolean handleTag(String tag, XmlParser parser, Vector songs)
        throws IOException, XmlException
    {
      if (tag.equals("response"))
        {
          String attr = parser.getAttributeValue(null, "milliseconds");
          if (attr != null && attr.length() > 0)
            {
              responseMillis = Long.parseLong(attr);
            }
          attr = parser.getAttributeValue(null, "encryptionKey");
          if (attr != null)
            {
              // The first key is taken silently, and a different key asks the user. Cancelling
              // exits the application. Accepting removes the stored audio, video, playlist and
              // album lists, forgets the server time so the next request carries none, and drops
              // the cache and dirty keys so pending changes are not saved.
              if (encryptionKey == null || encryptionKey.length() == 0)
                encryptionKey = attr;
              else if (!encryptionKey.equals(attr))
                {
                  Main app = (Main)Application.getInstance();
                  boolean b = app.showConfirmationDialog(
                      "m.SimChange", "dialog_icon_1.png", "m.OK", "m.Cancel");
                  if (!b)
                    {
                      Main.exit();
                      return true;
                    }
                  encryptionKey = attr;
                  Storage.getInstance().remove("audio");
                  Storage.getInstance().remove("video");
                  Storage.getInstance().remove("playlist");
                  Storage.getInstance().remove("albums");
                  serverTime = -1;
                  dirtyKeys.removeAllElements();
                  storageCache.clear();
                  return false;
                }
            }
          String b = parser.getAttributeValue(null, "isEncrypted");
          if (b != null)
            b.equals("1");
          return true;
        }
      if (tag.equals("status"))
        {
          // The status text is looked up in statusNames, and an unknown text leaves statusCode
          // unchanged. Only SUCCESS sets loggedIn and adopts the reply's milliseconds as
          // serverTime.
          String b = parser.nextText();
          for (int i = 0; i < statusNames.length; i++)
            {
              if (b.equals(statusNames[i]))
                {
                  statusCode = statusCodes[i];
                  if (statusCode == STATUS_SUCCESS)
                    {
                      loggedIn = true;
                      if (responseMillis > -1)
                        serverTime = responseMillis;
                    }
                  return true;
                }
            }
          return true;
        }
      if (tag.equals("upgradeURL"))
        {
          upgradeUrl = parser.nextText();
          return true;
        }
      if (tag.equals("ConditionMsgText"))
        {
          conditionMessage = readMultiline(parser);
          return true;
        }
      if (tag.equals("JoinMsgText"))
        {
          joinMessage = readMultiline(parser);
          return true;
        }
      // Section start tags are taken only outside any section, so nested tags of the same name
      // keep the open section.
      if (tag.equals("medias") && responseSection == 0)
        {
          responseSection = 1;
          return true;
        }
      if (tag.equals("albums") && responseSection == 0)
        {
          responseSection = 2;
          return true;
        }
      if (tag.equals("playlists") && responseSection == 0)
        {
          responseSection = 3;
          return true;
        }
      if (tag.equals("genres") && responseSection == 0)
        {
          responseSection = 4;
          return true;
        }
      if (tag.equals("artists") && responseSection == 0)
        {
          responseSection = 5;
          return true;
        }
      if (tag.equals("medias") && responseSection == 0)
        {
          responseSection = 1;
          return true;
        }
      if (tag.equals("copyrightDeletion") && responseSection == 0)
        {
          responseSection = 6;
          return true;
        }
      // The pair goes both into genreMap and into the stored "genreMap" list, so the next run can
      // rebuild the map from storage. currentGenreId lets nested artist tags link to this genre.
      if (tag.equals("genre") && responseSection == 4)
        {
          currentGenreId = parser.getAttributeValue(null, "id");
          String name = parser.getAttributeValue(null, "name");
          cw entry = new cw(currentGenreId, name);
          if (genreMap == null)
            genreMap = loadMapAndAdd("genreMap", entry);
          putMapEntry(genreMap, "genreMap", currentGenreId, name);
          return true;
        }
      // A list already stored under the same id is reused and renamed, so its song ids remain. A
      // deleted one is removed and currentPlaylist set to null so its media tags are skipped. A
      // new list is stored only at the closing tag.
      if (tag.equals("userPlaylist"))
        {
          String name = parser.getAttributeValue(null, "name");
          currentPlaylist = new ixnevex.d(name);
          currentPlaylist.setPlaylistKey(parser.getAttributeValue(null, "id"));
          Vector playlists = loadVector(
              "playlist",
              playlistClass == null ? (playlistClass = classForName("ixnevex.d"))
                  : playlistClass);
          int idx = playlists.indexOf(currentPlaylist);
          if (idx >= 0)
            {
              if (isDeleted(parser))
                {
                  playlists.removeElementAt(idx);
                  storeVector("playlist", playlists);
                  currentPlaylist = null;
                  return true;
                }
              currentPlaylist = (ixnevex.d)playlists.elementAt(idx);
              currentPlaylist.setName(name);
            }
          return true;
        }
      if (tag.equals("artist"))
        {
          switch (responseSection)
            {
            // In the genres section an artist tag pairs the enclosing genre's id with the artist
            // id.
            case 4:
              {
                String aid = parser.getAttributeValue(null, "id");
                cw entry = new cw(currentGenreId, aid);
                if (genreToArtistMap == null)
                  genreToArtistMap = loadMapAndAdd("genreToArtistMap", entry);
                putMapEntry(genreToArtistMap, "genreToArtistMap",
                    currentGenreId, aid);
                break;
              }
            // In the artists section the artist id goes into currentGenreId, where nested album
            // tags pick it up as the album's artist.
            case 5:
              {
                currentGenreId = parser.getAttributeValue(null, "id");
                String name = parser.getAttributeValue(null, "name");
                cw entry = new cw(currentGenreId, name);
                if (artistMap == null)
                  artistMap = loadMapAndAdd("artistMap", entry);
                putMapEntry(artistMap, "artistMap", currentGenreId, name);
                break;
              }
            }
          return true;
        }
      if (tag.equals("album"))
        {
          if (responseSection == 5)
            {
              ixnevex.d dummyList = new ixnevex.d("");
              dummyList.setPlaylistKey(parser.getAttributeValue(null, "id"));
              Vector playlists = loadVector(
                  "albums",
                  playlistClass == null ? (playlistClass = classForName("ixnevex.d"))
                      : playlistClass);
              // Inside <artists>, the album's artist is set on the stored album with the tag's id.
              int idx = playlists.indexOf(dummyList);
              if (idx >= 0)
                {
                  ixnevex.d albumList = (ixnevex.d)playlists.elementAt(idx);
                  albumList.setArtistId(currentGenreId);
                }
            }
          else
            {
              // Outside the artists section an album tag is handled like a user playlist, kept in
              // "albums" and also registered in albumMap. The artistID attribute is set on it
              // after the lookup.
              String name = parser.getAttributeValue(null, "name");
              currentPlaylist = new ixnevex.d(name);
              String aid = parser.getAttributeValue(null, "id");
              currentPlaylist.setPlaylistKey(aid);
              cw entry = new cw(aid, name);
              if (albumMap == null)
                albumMap = loadMapAndAdd("albumMap", entry);
              putMapEntry(albumMap, "albumMap", aid, name);
              saveSelf();
              Vector playlists = loadVector(
                  "albums",
                  playlistClass == null ? (playlistClass = classForName("ixnevex.d"))
                      : playlistClass);
              int idx = playlists.indexOf(currentPlaylist);
              if (idx >= 0)
                {
                  if (isDeleted(parser))
                    {
                      playlists.removeElementAt(idx);
                      storeVector("albums", playlists);
                      currentPlaylist = null;
                      return true;
                    }
                  currentPlaylist = (ixnevex.d)playlists.elementAt(idx);
                  currentPlaylist.setName(name);
                }
              aid = parser.getAttributeValue(null, "artistID");
              currentPlaylist.setArtistId(aid);
            }
          return true;
        }
      if (tag.equals("error"))
        {
          return true;
        }
      // An "OK" here confirms the last request. Pending purchases are cleared, and each log is
      // trimmed by the count recorded when that request was built (the whole log when the count is
      // -1); the counts then return to -1.
      if (tag.equals("clientDataResponse"))
        {
          String txt = parser.nextText();
          if ("OK".equals(txt))
            {
              Storage.getInstance().remove("pendingPurchaseMedia");
              Storage.getInstance().remove("pendingPurchaseAlbum");
              Storage.getInstance().remove("pendingPurchasePlaylist");
              trimStorage("syncLog", syncCount);
              trimStorage("deleteLog", deleteCount);
              trimStorage("playedLog", playedCount);
              syncCount = -1;
              deleteCount = -1;
              playedCount = -1;
            }
          return true;
        }
      if (tag.equals("userMedia"))
        {
          switch (responseSection)
            {
            // In the medias section, mediaType VIDEO marks the song through setMetadataLoaded, so
            // it is kept under "video" and played from a ".3gp" file. RINGTONE marks it through
            // setVerified, so it goes to the tones folder.
            case 1:
              ixnevex.bq song = new ixnevex.bq();
              song.setUniqueKey(parser.getAttributeValue(null, "id"));
              String type = parser.getAttributeValue(null, "mediaType");
              if ("VIDEO".equalsIgnoreCase(type))
                song.setMetadataLoaded(true);
              else if ("RINGTONE".equalsIgnoreCase(type))
                song.setVerified(true);
              String key = "audio";
              if (song.isMetadataLoaded())
                key = "video";
              // A deleted song is removed from its list, its file is deleted, and its id is
              // dropped from every user playlist and album; a list is saved only when something
              // changed.
              if (isDeleted(parser))
                {
                  Vector songsList = loadVector(
                      key,
                      songClass == null ? (songClass = classForName("ixnevex.bq"))
                          : songClass);
                  songsList.removeElement(song);
                  deleteMedia(song.getUniqueKey());
                  storeVector(key, songsList);
                  Vector playlists = loadVector(
                      "playlist",
                      playlistClass == null ? (playlistClass = classForName("ixnevex.d"))
                          : playlistClass);
                  if (removeSongFromPlaylists(song, playlists))
                    storeVector("playlist", playlists);
                  playlists = loadVector(
                      "albums",
                      playlistClass == null ? (playlistClass = classForName("ixnevex.d"))
                          : playlistClass);
                  if (removeSongFromPlaylists(song, playlists))
                    storeVector("albums", playlists);
                }
              else
                {
                  // Artist, genre and album hold ids for now, and parseResponse replaces them with
                  // names at the closing response tag. isSynced "1" makes the song playable.
                  song.setPlayable("1".equals(parser.getAttributeValue(
                      null, "isSynced")));
                  song.setTitle(parser.getAttributeValue(null, "name"));
                  song.setArtist(parser.getAttributeValue(null, "artistID"));
                  song.setComposer(parser.getAttributeValue(null, "genreID"));
                  song.setAlbum(parser.getAttributeValue(null, "albumID"));
                  song.setDurationSeconds(Integer.parseInt(parser.getAttributeValue(null,
                      "length")));
                  songs.addElement(song);
                }
              break;
            case 2:
            case 3:
              // In album and playlist sections, media tags add or remove ids on currentPlaylist. A
              // deleted list leaves it null, and its media tags are skipped.
              if (currentPlaylist == null)
                break;
              if (isDeleted(parser))
                currentPlaylist.removeSong(parser.getAttributeValue(null, "id"));
              else
                currentPlaylist.addSongKey(parser.getAttributeValue(null, "id"));
              break;
            case 6:
              String id = parser.getAttributeValue(null, "id");
              pendingMediaIds.addElement(id);
              break;
            }
        }
      return true;
    }

    /**
     * -1 removes the whole log; otherwise the first size entries go and the rest is saved, so size
     * 2 on 5 entries leaves 3.
     */
    private static void trimStorage(String key, int size)
    {
      if (size == -1)
        {
          Storage.getInstance().remove(key);
        }
      else
        {
          Vector v = Storage.getInstance().load(key,
              entryClass == null ? (entryClass = classForName("unnamed.cw"))
                  : entryClass);
          while (size > 0 && v.size() > 0)
            {
              size--;
              v.removeElementAt(0);
            }
          Storage.getInstance().save(key, v);
        }
    }

    private static boolean isDeleted(XmlParser parser)
    {
      String b = parser.getAttributeValue(null, "deleted");
      // Only the exact value "1" counts as deleted; a missing attribute doesn't.
      return "1".equals(b);
    }

    private static boolean removeSongFromPlaylists(ixnevex.bq s, Vector playlists)
    {
      boolean changed = false;
      for (int i = 0; i < playlists.size(); i++)
        {
          ixnevex.d list = (ixnevex.d)playlists.elementAt(i);
          // Every list holding the song loses it, and a list left empty is removed; true says a
          // list changed, so the caller stores them.
          if (list.getSongKeys() != null
              && list.getSongKeys().indexOf(s.getUniqueKey()) >= 0)
            {
              list.getSongKeys().removeElement(s.getUniqueKey());
              changed = true;
              if (list.getSongKeys().size() == 0)
                {
                  playlists.removeElement(list);
                  // The removal shifts the next list into slot i, so i steps back to check it.
                  i--;
                }
            }
        }
      return changed;
    }

    /**
     * Updates the in-memory map and appends the pair to the stored list. A repeated id is appended
     * again, and the later put in loadMap makes the last name win.
     */
    private void putMapEntry(Hashtable map, String key, String id, String name)
    {
      map.put(id, name);
      Vector v = loadVector(
          key,
          entryClass == null ? (entryClass = classForName("unnamed.cw"))
              : entryClass);
      v.addElement(new cw(id, name));
      storeVector(key, v);
    }

    /**
     * Rebuilds a map from the stored pairs in order, so for duplicate ids the last stored name
     * wins.
     */
    private Hashtable loadMap(String key)
    {
      Hashtable table = new Hashtable();
      Vector v = loadVector(
          key,
          entryClass == null ? (entryClass = classForName("unnamed.cw"))
              : entryClass);
      for (int i = 0; i < v.size(); i++)
        {
          cw entry = (cw)v.elementAt(i);
          table.put(entry.getKey(), entry.getValue());
        }
      return table;
    }

    /**
     * Same as loadMap, then adds newEntry both to the map and to the stored list.
     */
    private Hashtable loadMapAndAdd(String key, cw newEntry)
    {
      Hashtable table = new Hashtable();
      Vector v = loadVector(
          key,
          entryClass == null ? (entryClass = classForName("unnamed.cw"))
              : entryClass);
      for (int i = 0; i < v.size(); i++)
        {
          cw entry = (cw)v.elementAt(i);
          table.put(entry.getKey(), entry.getValue());
        }
      table.put(newEntry.getKey(), newEntry.getValue());
      v.addElement(newEntry);
      storeVector(key, v);
      return table;
    }

    /**
     * Called with the parser on a message's start tag; that message's own end tag is not a "line"
     * tag, so it stops the loop.
     */
    private static String readMultiline(XmlParser parser)
        throws IOException, XmlException
    {
      int type = parser.next();
      String tag = parser.getName();
      StringBuffer b = new StringBuffer();
      // Reading continues while the current event belongs to a <line> element or is text between
      // them. The first other tag or the end of the document stops it. Each line ends with "\n".
      while (type != 1 && (tag == null || tag.equals("line")))
        {
          if (type == 2)
            {
              b.append(parser.nextText());
              b.append("\n");
            }
          type = parser.next();
          tag = parser.getName();
        }
      return b.toString();
    }

    /**
     * Builds the sync request. The milliseconds attribute appears once the server time is known,
     * and a login element only while not logged in; the login carries isRegisterAccepted once and
     * then resets the flag. Pending purchases appear only when any exist, followed by plays,
     * deletes and syncs from their logs.
     */
    final String buildSyncXml()
    {
      StringBuffer xml = new StringBuffer();
      xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      if (serverTime < 0L)
        xml.append("<request>");
      else
        {
          xml.append("<request milliseconds=\"");
          xml.append(serverTime);
          xml.append("\">");
        }
      if (!loggedIn)
        {
          xml.append("<login ");
          if (registerAccepted)
            {
              xml.append("isRegisterAccepted=\"1\" ");
              registerAccepted = false;
            }
          // Without an application instance, a fixed version string is sent.
          if (Application.getInstance() != null)
            {
              xml.append("version=\"");
              xml.append(Application.getInstance().getApplicationVersion());
              xml.append("\"/>");
            }
          else
            xml.append("version=\"2.0.0\" />");
        }
      Vector media = Storage.getInstance().load("pendingPurchaseMedia",
          entryClass == null ? (entryClass = classForName("unnamed.cw")) : entryClass);
      Vector albums = Storage.getInstance().load("pendingPurchaseAlbum",
          entryClass == null ? (entryClass = classForName("unnamed.cw")) : entryClass);
      Vector playlists = Storage.getInstance().load("pendingPurchasePlaylist",
          entryClass == null ? (entryClass = classForName("unnamed.cw")) : entryClass);
      if (albums.size() > 0 || media.size() > 0 || playlists.size() > 0)
        {
          xml.append("<purchase>");
          appendPurchases(xml, media, "media");
          appendPurchases(xml, albums, "album");
          appendPurchases(xml, playlists, "playlist");
          xml.append("</purchase>");
        }
      appendPlays(xml);
      appendDeletes(xml);
      appendSyncs(xml);
      xml.append("</request>\n");
      return xml.toString();
    }

    /**
     * Groups equal log entries into one usermedia tag with a count: the log [a, b, a] gives id a
     * with count 2, then b with count 1. Once the request passes 1750 characters, the rest waits
     * for the next sync. v is not saved here; the stored log is trimmed only when the server
     * answers OK.
     */
    private void appendPlays(StringBuffer xml)
    {
      playedCount = -1;
      Vector v = Storage.getInstance().load("playedLog",
          entryClass == null ? (entryClass = classForName("unnamed.cw")) : entryClass);
      if (v.size() > 0)
        {
          xml.append("<plays>");
          while (v.size() > 0)
            {
              cw entry = (cw)v.elementAt(0);
              v.removeElementAt(0);
              int count = 1;
              for (int i = 0; i < v.size(); i++)
                {
                  if (v.elementAt(i).equals(entry))
                    {
                      v.removeElementAt(i);
                      i--;
                      count++;
                    }
                }
              xml.append("<usermedia id=\"");
              xml.append(entry.getKey());
              xml.append("\" count=\"");
              xml.append(count);
              xml.append("\"/>");
              if (xml.length() > 1750)
                {
                  playedCount = count;
                  break;
                }
            }
          xml.append("</plays>");
        }
    }

    /**
     * Writes each delete log entry in order, adding a sync attribute only when the entry has a
     * value, which logDeleted never stores. Past 1750 characters, deleteCount records how many
     * entries went in.
     */
    private void appendDeletes(StringBuffer xml)
    {
      Vector v = Storage.getInstance().load("deleteLog",
          entryClass == null ? (entryClass = classForName("unnamed.cw")) : entryClass);
      if (v.size() > 0)
        {
          xml.append("<deletes>");
          int count = 0;
          while (v.size() > 0)
            {
              cw entry = (cw)v.elementAt(0);
              count++;
              v.removeElementAt(0);
              xml.append("<usermedia id=\"");
              xml.append(entry.getKey());
              if (entry.getValue() != null)
                {
                  xml.append("\" sync=\"");
                  xml.append(entry.getValue());
                }
              xml.append("\"/>");
              if (xml.length() > 1750)
                {
                  deleteCount = count;
                  break;
                }
            }
          xml.append("</deletes>");
        }
    }

    /**
     * Like appendDeletes, but every entry carries its sync value, "1" or "0" as logSync writes it.
     */
    private void appendSyncs(StringBuffer xml)
    {
      Vector v = Storage.getInstance().load("syncLog",
          entryClass == null ? (entryClass = classForName("unnamed.cw")) : entryClass);
      if (v.size() > 0)
        {
          xml.append("<syncMedia>");
          int count = 0;
          while (v.size() > 0)
            {
              cw entry = (cw)v.elementAt(0);
              count++;
              v.removeElementAt(0);
              xml.append("<usermedia id=\"");
              xml.append(entry.getKey());
              xml.append("\" sync=\"");
              xml.append(entry.getValue());
              xml.append("\"/>");
              if (xml.length() > 1750)
                {
                  syncCount = count;
                  break;
                }
            }
          xml.append("</syncMedia>");
        }
    }

    public final void addPendingMediaPurchase(String id)
    {
      addLogEntry("pendingPurchaseMedia", id, null);
    }

    public final void addPendingAlbumPurchase(String id)
    {
      addLogEntry("pendingPurchaseAlbum", id, null);
    }

    public final void logPlayed(String id)
    {
      addLogEntry("playedLog", id, null);
    }

    public final void logDeleted(String id)
    {
      addLogEntry("deleteLog", id, null);
    }

    public final void logSync(String id, boolean synced)
    {
      if (synced)
        {
          addLogEntry("syncLog", id, "1");
          return;
        }
      addLogEntry("syncLog", id, "0");
    }

    public final void addPendingPlaylistPurchase(String id)
    {
      addLogEntry("pendingPurchasePlaylist", id, null);
    }

    /**
     * Loads the log, appends the pair and saves it straight away rather than through the storage
     * cache.
     */
    private static void addLogEntry(String key, String id, String value)
    {
      Vector v = Storage.getInstance().load(key,
          entryClass == null ? (entryClass = classForName("unnamed.cw")) : entryClass);
      v.addElement(new cw(id, value));
      Storage.getInstance().save(key, v);
    }

    /**
     * Adds "s" to the tag for the wrapper, so "media" gives <medias>. Entries with an empty or
     * null key are left out, but the wrapper is still written.
     */
    private static void appendPurchases(StringBuffer xml, Vector entries, String tag)
    {
      if (entries.size() > 0)
        {
          xml.append("<");
          xml.append(tag);
          xml.append("s>");
          for (int i = 0; i < entries.size(); i++)
            {
              cw entry = (cw)entries.elementAt(i);
              if (entry.getKey() != null && entry.getKey().length() > 0)
                {
                  xml.append("<");
                  xml.append(tag);
                  xml.append(" id=\"");
                  xml.append(entry.getKey());
                  xml.append("\"></");
                  xml.append(tag);
                  xml.append(">");
                }
            }
          xml.append("</");
          xml.append(tag);
          xml.append("s>");
        }
    }

    public final void resync(Callback callback)
    {
      sync(callback);
    }

    /**
     * Marks the server busy and starts a visible download; the listener hears progress through the
     * EventDispatcher that startDownload makes.
     */
    public final HttpRequest download(ixnevex.bq song, DataChangedListener listener,
        boolean[] errorFlag, boolean[] redirectFlag)
    {
      busy = true;
      return startDownload(song, listener, errorFlag, redirectFlag, false);
    }

    /**
     * Ringtones go to the folder named by the standard "fileconn.dir.tones" property when the
     * phone sets it; everything else goes to storagePath.
     */
    private static String getMediaDir(ixnevex.bq song)
    {
      if (song.isVerified())
        {
          String tonePath = System.getProperty("fileconn.dir.tones");
          if (tonePath != null && tonePath.length() > 0)
            return tonePath;
        }
      return storagePath;
    }

    private HttpRequest startDownload(ixnevex.bq song, DataChangedListener listener,
        boolean[] errorFlag, boolean[] redirectFlag, boolean silent)
    {
      EventDispatcher tracker = new EventDispatcher();
      if (listener != null)
        tracker.addListener(listener);
      String localDir = getMediaDir(song);
      // A song already on the phone (a background download may have finished it since the caller
      // looked) is not downloaded again. Its end is told as a finished download tells it: on a
      // thread of its own, since the listener starts the song and waits for the caller's thread
      // to end; then the flags go down as a finished download leaves them.
      if (isDownloaded(song))
        {
          if (!silent)
            new Thread(new Runnable()
              {
                public void run()
                {
                  tracker.fireDataChanged(0, 1);
                  errorFlag[0] = false;
                  redirectFlag[0] = false;
                  busy = false;
                }
              }).start();
          return null;
        }
      if (!isPlainName(song.getUniqueKey()))
        return null;
      // The partial download sits next to its final file as key + ".tmp".
      String tempFile = localDir + song.getUniqueKey() + ".tmp";
      // A foreground request for a file the background is already downloading waits in 10 ms steps
      // until that download clears pendingTempPath. If HttpRequest reports itself stopped, the
      // path is taken over at once.
      if (!silent && pendingTempPath != null
          && tempFile.equals(pendingTempPath))
        {
          if (!HttpRequest.isStopped())
            while (tempFile.equals(pendingTempPath))
              try
                {
                  Thread.sleep(10);
                }
              catch (InterruptedException e)
                {
                  e.printStackTrace();
                }
          else
            pendingTempPath = null;
        }
      pendingTempPath = tempFile;
      int offset = 0;
      FileConnection fc = null;
      try
        {
          // The resume offset is the size of an existing .tmp file, or 0 for a new one. For the
          // song being streamed, it is what the stream buffer already holds. A 40000-byte .tmp
          // sends downloaded=40000.
          if (currentSong != song)
            {
              fc = (FileConnection)Connector.open(pendingTempPath, Connector.READ_WRITE);
              if (fc.exists())
                offset = (int)fc.fileSize();
              else
                fc.create();
            }
          else
            {
              offset = currentStream.available();
            }
        }
      catch (IOException ie)
        {
          // On failure the pending path is released so later downloads don't wait on it.
          Util.close(fc);
          pendingTempPath = null;
          Application.handleException(ie, null);
          return null;
        }
      // fc stays open and passes to SongDownload along with the offset and paths; this method
      // closes it only on failure.
      return new SongDownload(
          this,
          downloadUrl,
          new String[] { "userMediaId", "downloaded", "dummy" },
          new String[] { song.getUniqueKey(), "" + offset, "0" },
          silent, song,
          errorFlag,
          redirectFlag, tracker, fc, offset, listener, localDir, tempFile);
    }

    /**
     * Deletes the stored file for key: the audio name first, and the video name if that is
     * missing. Errors, including neither file existing, are ignored.
     */
    public final void deleteMedia(String key)
    {
      if (!isPlainName(key))
        return;
      FileConnection fc = null;
      try
        {
          fc = (FileConnection)Connector.open(storagePath + key + ".em3",
              Connector.READ_WRITE);
          if (!fc.exists())
            {
              Util.close(fc);
              fc = (FileConnection)Connector.open(storagePath + key + ".3gp",
                  Connector.READ_WRITE);
            }
          fc.delete();
        }
      catch (Throwable t)
        {
          // ignore
        }
      finally
        {
          Util.close(fc);
        }
    }

    // Media ids and cover ids name a single file inside the storage folder;
    // separators and escapes would let the name reach other folders.
    private static boolean isPlainName(String key)
    {
      // A null key passes the check.
      return key == null || (key.indexOf('/') < 0 && key.indexOf('\\') < 0
          && key.indexOf('%') < 0);
    }

    /**
     * Videos are ".3gp" files in storagePath, and everything else is an ".em3" file in the media
     * folder: key "42" for a song gives storagePath + "42.em3". A key that isn't a plain name
     * throws IllegalArgumentException.
     */
    public final String getLocalPath(ixnevex.bq song)
    {
      if (!isPlainName(song.getUniqueKey()))
        throw new IllegalArgumentException(song.getUniqueKey());
      String name;
      if (song.isMetadataLoaded())
        name = storagePath + song.getUniqueKey()
            + ".3gp";
      else
        name = getMediaDir(song) + song.getUniqueKey()
            + ".em3";
      return name;
    }

    /**
     * Only the finished file counts, not a partial ".tmp" download; a key that isn't plain, or an
     * I/O error, gives false.
     */
    public final boolean isDownloaded(ixnevex.bq song)
    {
      if (!isPlainName(song.getUniqueKey()))
        return false;
      FileConnection fc = null;
      try
        {
          // The same names as getLocalPath: a video ends in ".3gp".
          boolean exists = false;
          if (song.isMetadataLoaded())
            fc = (FileConnection)Connector.open(storagePath
                + song.getUniqueKey()
                + "."
                + "3gp",
                Connector.READ);
          else
            fc = (FileConnection)Connector.open(getMediaDir(song)
                + song.getUniqueKey() + ".em3",
                Connector.READ);
          if (fc.exists())
            exists = true;
          return exists;
        }
      catch (IOException e)
        {
          e.printStackTrace();
          return false;
        }
      finally
        {
          Util.close(fc);
        }
    }

    public final ixnevex.bq[] getCopyrightDeletedSongs()
    {
      if (pendingMediaIds.size() == 0)
        return null;
      Vector allSongs = Storage.getInstance().load(
          "audio",
          songClass == null ? (songClass = classForName("ixnevex.bq")) : songClass);
      ixnevex.bq[] songs = new ixnevex.bq[pendingMediaIds.size()];
      for (int i = 0; i < songs.length; i++)
        songs[i] = findSongByKey((String)pendingMediaIds.elementAt(i), allSongs);
      return songs;
    }

    private static String findStoragePath()
    {
      String path = null;
      try
        {
          Enumeration roots = FileSystemRegistry.listRoots();
          String preferredRoot = Application.getProperty("sdcard");
          if (preferredRoot != null && preferredRoot.length() > 0)
            {
              while (roots.hasMoreElements())
                {
                  String root = (String)roots.nextElement();
                  if (root.indexOf(preferredRoot) >= 0)
                    {
                      if (preferredRoot.length() > 1)
                        path = "file:///" + preferredRoot + "/";
                      else
                        path = "file:///" + preferredRoot + ":/";
                      break;
                    }
                }
            }
          else
            {
              ROOT_SCANNER: while (roots.hasMoreElements())
                {
                  path = (String)roots.nextElement();
                  String target = path.toLowerCase();
                  // The labelled loop works as an if-chain: break keeps this root, and continue
                  // moves on to the next.
                  BLACK_LIST: for (;;)
                    {
                      if (target.indexOf("f:") >= 0)
                        break BLACK_LIST;
                      if (target.indexOf("e:") >= 0)
                        break BLACK_LIST;
                      if (target.indexOf("memorycard") >= 0)
                        break BLACK_LIST;
                      if (target.indexOf("mmc") >= 0)
                        break BLACK_LIST;
                      if (target.indexOf("sdcard") >= 0)
                        break BLACK_LIST;
                      continue ROOT_SCANNER;
                    }
                  break;
                }
            }
          if (path == null || path.toLowerCase().indexOf("c:") >= 0
              || path.toLowerCase().indexOf("phone memory") >= 0)
            return null;
          // With Application's device flag set, only an mmc or memorycard root is accepted.
          if (Application.IS_SAMSUNG && path.toLowerCase().indexOf("mmc") < 0
              && path.toLowerCase().indexOf("memorycard") < 0)
            return null;
          if (!path.startsWith("file:"))
            path = "file:///" + path;
          if (path.endsWith("/"))
            path += "Tunebox/";
          else
            path += "/Tunebox/";
          // Folder creation errors are reported, but the path is still returned.
          try
            {
              FileConnection fc = (FileConnection)Connector.open(path);
              if (!fc.exists())
                fc.mkdir();
              fc.close();
              path += "l287341ab7/";
              fc = (FileConnection)Connector.open(path);
              if (!fc.exists())
                fc.mkdir();
              fc.close();
            }
          catch (IOException ioe)
            {
              Application.handleException(ioe, null);
            }
        }
      catch (Throwable t)
        {
          t.printStackTrace();
          path = null;
        }
      return path;
    }

    /**
     * True while the last server time is under 14 days (1,209,600,000 ms) old. With serverTime at
     * -1 the age exceeds that, so a server that never answered counts as expired.
     */
    public final boolean isSessionValid()
    {
      long age = System.currentTimeMillis() - serverTime;
      if (age < 1000L * 3600L * 24L * 14L)
        {
          return true;
        }
      return false;
    }

    public final int getVolume()
    {
      return volume;
    }

    public final void setVolume(int volume)
    {
      this.volume = volume;
      saveSelf();
    }

    public final boolean isDownloading()
    {
      if (pendingTempPath != null)
        {
          return true;
        }
      return false;
    }

    /**
     * Record version written with write; read uses it to skip fields that older records lack.
     */
    public final int getVersion()
    {
      return 4;
    }

    /**
     * Field order here is the order read expects; the two booleans are written as constants.
     */
    public final void write(DataOutputStream out)
        throws IOException
    {
      out.writeLong(serverTime);
      Storage.writeString(deviceId, out);
      Storage.writeString(clientName, out);
      out.writeBoolean(false);
      out.writeBoolean(true);
      Storage.writeString(encryptionKey, out);
      Storage.writeString(conditionMessage, out);
      out.writeInt(volume);
    }

    /**
     * Reads fields in write's order, each group only when version is new enough. Version 1 holds
     * time, device id, client name and one boolean; 2 adds a boolean and the key; 3 adds the
     * condition message; 4 adds the volume. Both booleans are read and dropped.
     */
    public final void read(int version, DataInputStream in)
        throws IOException
    {
      this.serverTime = in.readLong();
      this.deviceId = Storage.readString(in);
      this.clientName = Storage.readString(in);
      in.readBoolean();
      if (version > 1)
        {
          in.readBoolean();
          this.encryptionKey = Storage.readString(in);
        }
      if (version > 2)
        this.conditionMessage = Storage.readString(in);
      if (version > 3)
        volume = in.readInt();
    }

    public final boolean isLoggedIn()
    {
      return loggedIn;
    }

    public final void setRegisterAccepted(boolean input)
    {
      registerAccepted = true;
    }

    public final int getStatusCode()
    {
      return statusCode;
    }

    public final String getUpgradeUrl()
    {
      return upgradeUrl;
    }

    public final String getConditionMessage()
    {
      return conditionMessage;
    }

    public final String getJoinMessage()
    {
      return joinMessage;
    }

    /**
     * Stores this server as the single element of the "parser" record, which getInstance restores.
     */
    final void saveSelf()
    {
      Vector v = new Vector();
      v.addElement(this);
      Storage.getInstance().save("parser", v);
    }

    public final void setDeviceId(String id)
    {
      deviceId = id;
      saveSelf();
    }

    public final void setClientName(String name)
    {
      clientName = name;
      saveSelf();
    }

    /**
     * Returns a cover read from storagePath + id + "_c.ppp" when that file can be read; an
     * unreadable file is deleted and fetched again. Otherwise it returns null and, unless offline,
     * adds the callback to the CoverLoader for id, creating one when none is listed in coverCache.
     */
    public final CoverImage loadCover(final String id, Callback callback)
    {
      if (!isPlainName(id))
        return null;
      FileConnection fc = null;
      CoverInputStream in = null;
      try
        {
          fc = (FileConnection)Connector.open(storagePath + id
              + "_c.ppp", Connector.READ_WRITE);
          if (fc.exists())
            {
              try
                {
                  in = new CoverInputStream(fc.openInputStream());
                  return CoverImage.read(in);
                }
              catch (Throwable _t)
                {
                  Util.close(in);
                  in = null;
                  fc.delete();
                }
            }
          Util.close(fc);
          fc = null;
          if (offline)
            return null;
          CoverLoader pending = (CoverLoader)coverCache.get(id);
          if (pending != null)
            {
              pending.addCallback(callback);
              return null;
            }
          // Without "cover_size", a portrait screen asks for its width less a fifth (240 wide
          // gives 192), and any other screen for half its height (240 high gives 120). The size
          // goes into the request as "/192_192.png".
          int size;
          String s = Application.getProperty("cover_size");
          if (s != null)
            {
              size = Integer.parseInt(s);
            }
          else
            {
              int deviceWidth = Device.getInstance().getWidth();
              int deviceHeight = Device.getInstance().getHeight();
              if (deviceHeight > deviceWidth)
                {
                  size = deviceWidth - deviceWidth / 5;
                }
              else
                {
                  size = deviceHeight / 2;
                }
            }
          String dimensions = "/" + size + "_" + size + ".png";
          CoverLoader request = new CoverLoader(this, id, dimensions);
          request.addCallback(callback);
          return null;
        }
      catch (IOException e)
        {
          e.printStackTrace();
          return null;
        }
      finally
        {
          Util.close(in);
          Util.close(fc);
        }
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so callers needn't catch the checked
     * exception.
     */
    private static Class classForName(String name)
    {
      try
        {
          return Class.forName(name);
        }
      catch (ClassNotFoundException e)
        {
          throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Package-level static accessors for private state follow, each acting on the server passed in
     * or on the class.
     */
    static Object getWaitLock()
    {
      return waitLock;
    }

    static Server peekInstance()
    {
      return instance;
    }

    static Vector getPendingCallbacks(Server server)
    {
      return server.pendingCallbacks;
    }

    static int getTempCounter(Server server)
    {
      return server.tempCounter;
    }

    /**
     * Returns the current counter, then increments it: 5 gives 5 and leaves 6.
     */
    static int nextTempCounter(Server server)
    {
      return server.tempCounter++;
    }

    static void cacheInBackground(ixnevex.bq song, String output, boolean wait)
    {
      cacheToFile(song, output, true);
    }

    static Hashtable getPendingFiles(Server server)
    {
      return server.pendingFiles;
    }

    static void deliverCover(Server server, String id, CoverImage cover,
        ResultList resultList)
    {
      server.applyCover(id, cover, resultList);
    }

    static StreamBuffer getCurrentStream(Server server)
    {
      return server.currentStream;
    }

    static boolean readInitialized(Server server)
    {
      return server.initialized;
    }

    static boolean readLoggedIn(Server server)
    {
      return server.loggedIn;
    }

    static int setStatusCode(Server server, int code)
    {
      server.statusCode = 11;
      return 11;
    }

    static String getCoverUrl()
    {
      return coverUrl;
    }

    static Hashtable getCoverCache(Server server)
    {
      return server.coverCache;
    }

    static Vector getSkippedSongs(Server server)
    {
      return server.skippedSongs;
    }

    static String getPendingTempPath(Server server)
    {
      return server.pendingTempPath;
    }

    static String clearPendingTempPath(Server server, String path)
    {
      server.pendingTempPath = null;
      return null;
    }

    static HttpRequest startDownloadFor(Server server, ixnevex.bq song,
        DataChangedListener listener, boolean[] errorFlag, boolean[] redirectFlag,
        boolean silent)
    {
      return server.startDownload(song, listener, errorFlag, redirectFlag, silent);
    }

    /**
     * Sets busy and returns the value set.
     */
    static boolean setBusy(Server server, boolean busy)
    {
      server.busy = busy;
      return busy;
    }

    static boolean readBusy(Server server)
    {
      return server.busy;
    }

    static Vector getDownloadQueue(Server server)
    {
      return server.downloadQueue;
    }

}
