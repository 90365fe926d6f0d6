/*
 * Turns declared download sources into concrete HTTPS URIs and streams one of them to a file.
 * endpoint resolves each source string through the alias table, accepts direct CDN jar links as
 * given, or validates a CurseForge file page and maps it through the bundled catalog or onto the
 * site's download path. attempts orders the resolved URIs into a fallback list: direct links
 * first, then proxied copies, then site pages. fetch downloads one URI through transfer, which
 * follows redirects by hand and checks every hop against the host predicate, one overall deadline
 * and a size limit. The only shared state is the static constant tables, so calls need no
 * particular order.
 */
package vellenix.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CurseForgeDownload {
   /**
    * Maps a fixed source string to a direct jar URL. The values also count as direct in direct()
    * and pass allowed() whatever their host.
    */
   private static final Map<String, String> VERIFIED_ALIASES = Map.of(
      "https://share.example/autoresearch",
      "https://github.com/example-user/TC4AutoResearch/releases/download/0.0.3/TCAutoResearch.jar"
   );
   /**
    * Hosts accepted by allowed(), along with the two GitHub asset hosts listed there.
    */
   private static final Set<String> HOSTS = Set.of(
      "www.curseforge.com",
      "curseforge.com",
      "edge.forgecdn.net",
      "media.forgecdn.net",
      "mediafilez.forgecdn.net",
      "files.forgecdn.net"
   );

   public static URI endpoint(String filePage) throws IOException {
      try {
         // The source is parsed before the alias lookup, so even an alias key must be a valid URI.
         // Any IllegalArgumentException, thrown here or below, is rewrapped as an IOException
         // naming the source.
         URI uri = URI.create(filePage);
         if (VERIFIED_ALIASES.containsKey(filePage)) {
            return URI.create(VERIFIED_ALIASES.get(filePage));
         } else if (VERIFIED_ALIASES.containsValue(filePage)) {
            return uri;
         } else if (allowed(uri) && uri.getHost().endsWith(".forgecdn.net") && uri.getPath().endsWith(".jar")) {
            return uri;
         } else if (!"https".equals(uri.getScheme())
            || !Set.of("www.curseforge.com", "curseforge.com").contains(uri.getHost())
            || uri.getPort() != -1
            || uri.getUserInfo() != null
            || uri.getQuery() != null
            || uri.getFragment() != null) {
            throw new IllegalArgumentException("Not a CurseForge file page");
         } else {
            // The path needs a slug of lowercase letters, digits and hyphens and a numeric file
            // id, with an optional trailing slash. For example,
            // /minecraft/mc-mods/foo-bar/files/12345/ yields the key foo-bar/12345.
            Matcher match = Pattern.compile("/minecraft/mc-mods/([a-z0-9-]+)/files/([0-9]+)/?").matcher(uri.getPath());
            if (!match.matches()) {
               throw new IllegalArgumentException("A specific CurseForge file is required");
            } else {
               String key = match.group(1) + "/" + match.group(2);

               // The catalog is read from the classpath on every call. A missing resource, or an
               // entry not on the mediafilez host, is an IOException, which the outer catch does
               // not rewrap.
               try (
                  InputStream input = CurseForgeDownload.class.getResourceAsStream("/vellenix/legacy-downloads.json")
               ) {
                  if (input == null) {
                     throw new IOException("Missing verified legacy download catalog");
                  }

                  JsonObject catalog = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8))
                     .getAsJsonObject();
                  if (catalog.has(key)) {
                     URI direct = URI.create(catalog.get(key).getAsString());
                     if (allowed(direct) && "mediafilez.forgecdn.net".equals(direct.getHost())) {
                        return direct;
                     }

                     throw new IOException("Invalid verified legacy download host");
                  }
               }

               // Without a catalog entry, the page becomes the site's download path; foo-bar/12345
               // gives /minecraft/mc-mods/foo-bar/download/12345/file.
               return URI.create(
                  "https://www.curseforge.com/minecraft/mc-mods/" + match.group(1) + "/download/" + match.group(2) + "/file"
               );
            }
         }
      } catch (IllegalArgumentException failure) {
         throw new IOException("Invalid CurseForge download declaration: " + filePage, failure);
      }
   }

   /**
    * Accepts only https with no user info and a default or 443 port, on a listed host, a GitHub
    * asset host or an exact alias value.
    */
   static boolean allowed(URI uri) {
      boolean github = VERIFIED_ALIASES.containsValue(uri.toString())
         || uri.getHost() != null
            && Set.of("release-assets.githubusercontent.com", "objects.githubusercontent.com")
               .contains(uri.getHost());
      return "https".equals(uri.getScheme())
         && (HOSTS.contains(uri.getHost()) || github)
         && uri.getUserInfo() == null
         && (uri.getPort() == -1 || uri.getPort() == 443);
   }

   /**
    * Base for proxied attempts; the target goes into its url query parameter, percent-encoded.
    */
   public static final URI PROXY = URI.create("https://proxy.example:42003/api/legacy-resource");

   /**
    * Every source goes through endpoint, so one invalid source fails the whole list. The linked
    * sets drop repeated URIs and keep first-seen order.
    */
   static List<URI> attempts(List<String> sources) throws IOException {
      LinkedHashSet<URI> direct = new LinkedHashSet<URI>();
      LinkedHashSet<URI> websites = new LinkedHashSet<URI>();

      for (String source : sources) {
         URI url = endpoint(source);
         if (direct(url)) {
            direct.add(url);
         } else {
            websites.add(url);
         }
      }

      // Direct links first, then proxied copies, then the web pages themselves
      ArrayList<URI> result = new ArrayList<URI>(direct);

      // Only CDN links get a proxied copy; direct alias targets are tried once, unproxied.
      for (URI url : direct) {
         if (url.getHost().endsWith(".forgecdn.net")) {
            result.add(
               URI.create(
                  PROXY
                     + "?url="
                     + URLEncoder.encode(url.toString(), StandardCharsets.UTF_8)
               )
            );
         }
      }

      // Each source is resolved again here. Sources that did not resolve to a direct link are
      // proxied by their original string, not the resolved URI, and this list is not deduplicated.
      // For example, sources [page A, cdn B] give B, proxy(B), proxy(A), then the resolved page
      // for A.
      for (String source : sources) {
         if (!direct(endpoint(source))) {
            result.add(
               URI.create(
                  PROXY + "?url=" + URLEncoder.encode(source, StandardCharsets.UTF_8)
               )
            );
         }
      }

      result.addAll(websites);
      return List.copyOf(result);
   }

   /**
    * Direct means a CDN host or an exact alias value.
    */
   private static boolean direct(URI uri) {
      return uri.getHost().endsWith(".forgecdn.net") || VERIFIED_ALIASES.containsValue(uri.toString());
   }

   /**
    * The query is free, but the port must match PROXY's explicit port exactly, so a URI without
    * that port is rejected.
    */
   private static boolean proxy(URI uri) {
      return PROXY.getScheme().equals(uri.getScheme())
         && PROXY.getHost().equals(uri.getHost())
         && PROXY.getPort() == uri.getPort()
         && PROXY.getPath().equals(uri.getPath())
         && uri.getUserInfo() == null
         && uri.getFragment() == null;
   }

   public static void fetch(URI url, Path file) throws IOException {
      // Limit 134217728 bytes (128 MiB), 10 s per connect or read, 60 s in total.
      transfer(url, file, uri -> allowed(uri) || proxy(uri), 134217728L, 10000, 60000);
   }

   static void transfer(URI url, Path file, Predicate<URI> allowed, long limit, int timeoutMillis, int totalMillis) throws IOException {
      // One deadline covers all redirect hops and the body read.
      long deadline = System.nanoTime() + totalMillis * 1000000L;

      // Counts 0 through 5 allow six requests, that is, the first plus up to five redirects.
      for (int redirects = 0; redirects <= 5; redirects++) {
         // The predicate runs on every hop, including the first URL.
         if (!allowed.test(url)) {
            throw new IOException("Download redirect is not a permitted CurseForge HTTPS host: " + url);
         }

         if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("Download interrupted");
         }

         long remaining = (deadline - System.nanoTime()) / 1000000L;
         if (remaining <= 0L) {
            throw new SocketTimeoutException("Download deadline exceeded");
         }

         HttpURLConnection connection = (HttpURLConnection)url.toURL().openConnection();
         // Clamped between 1 ms and timeoutMillis; 0 would mean no timeout. With 3500 ms left it
         // gives 3500, and with 25000 left it gives 10000.
         int timeout = (int)Math.min(timeoutMillis, Math.max(1L, remaining));
         connection.setConnectTimeout(timeout);
         connection.setReadTimeout(timeout);
         // Redirects are followed by hand so that each Location is checked by the predicate before
         // it is contacted.
         connection.setInstanceFollowRedirects(false);
         connection.setRequestProperty("User-Agent", "Thaumcraft-4-Modern-Port (legacy resource downloader)");
         connection.setRequestProperty("Accept", "application/java-archive, application/octet-stream;q=0.9");

         try {
            int code = connection.getResponseCode();
            if (code == 301 || code == 302 || code == 303 || code == 307 || code == 308) {
               String location = connection.getHeaderField("Location");
               if (location == null) {
                  throw new IOException("Download redirect has no location");
               }

               try {
                  // A relative Location is resolved against the current URL. The continue still
                  // runs the finally block, so the old connection is closed.
                  url = url.resolve(location);
                  continue;
               } catch (IllegalArgumentException error) {
                  throw new IOException("Invalid download redirect", error);
               }
            }

            if (code != 200) {
               // A Cf-Mitigated value of challenge adds the manual-download hint to the message.
               throw new IOException(
                  "CurseForge HTTP "
                     + code
                     + " ("
                     + url.getHost()
                     + ")"
                     + (
                        "challenge".equalsIgnoreCase(connection.getHeaderField("Cf-Mitigated"))
                           ? ": browser verification required; use manual download"
                           : ""
                     )
               );
            }

            // A declared length over the limit fails before any body is read; an unknown length
            // (-1) passes to the byte count below.
            if (connection.getContentLengthLong() > limit) {
               throw new IOException("Download exceeds size limit");
            }

            String type = connection.getContentType();
            // An HTML or JSON body means an error or landing page rather than a jar.
            if (type != null
               && (
                  type.toLowerCase(Locale.ROOT).contains("text/html")
                     || type.toLowerCase(Locale.ROOT).contains("application/json")
               )) {
               throw new IOException("CurseForge returned a web page instead of a JAR");
            }

            // Files.newOutputStream with no options creates the file or truncates an existing one.
            try (
               InputStream input = connection.getInputStream();
               OutputStream output = Files.newOutputStream(file)
            ) {
               byte[] buffer = new byte[16384];
               long total = 0L;

               while (true) {
                  if (Thread.currentThread().isInterrupted()) {
                     throw new InterruptedIOException("Download interrupted");
                  }

                  // The deadline is checked between reads; a single blocked read is bounded by the
                  // read timeout.
                  if (System.nanoTime() >= deadline) {
                     throw new SocketTimeoutException("Download deadline exceeded");
                  }

                  int count = input.read(buffer);
                  if (count == -1) {
                     // When the server declared a length, a short body is an error even though the
                     // stream ended normally.
                     if (connection.getContentLengthLong() >= 0L && total != connection.getContentLengthLong()) {
                        throw new IOException("Incomplete download");
                     }

                     return;
                  }

                  total += count;
                  // The running total enforces the limit for bodies sent without a length.
                  if (total > limit) {
                     throw new IOException("Download exceeds size limit");
                  }

                  output.write(buffer, 0, count);
               }
            }
         } finally {
            connection.disconnect();
         }
      }

      // Reached only when all six responses were redirects.
      throw new IOException("Too many CurseForge download redirects");
   }
}
