// Library-copy parts of app/player/StreamPlayerActivity.java (first commit), left out of the build: no app code reaches them.
            connection.request.ignoreContentType = true;
            connection.timeout((int) TimeUnit.SECONDS.toMillis(120));
            return connection.get();
            HtmlConnection connection = HtmlClient.connect(url);
            connection.request.ignoreContentType = true;
            connection.timeout((int) TimeUnit.SECONDS.toMillis(120));
            return connection.get();
