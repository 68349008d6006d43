/*
 * Stand-in server (see AppServer): the paths the app asks for at start-up, on the store home, the account page and login.
 *
 * The data, under stubs/server/data ("${server}" in a file stands for the server's base URL):
 *   books.json             the four books: BookId, SiteId (0 boy, 1 girl), name, author, category, counts,
 *                          Volumes [{VolumeCode, VolumeName}], Chapters [{c, n, v, p, t, w, vc, o}] (GetChapterList's names; all "v":0)
 *   chapters/<BookId>/<ChapterId>.txt   a chapter's plain text, one paragraph a line
 *   covers/<id>.png        covers of the books, comics and the audio book, by id
 *   square.json            store home per site ("0", "1"): Square and ItemList; a module's BookIds become the books' rows
 *   categories.json        Sites [{Id, Name, PositionId}], Categories [{SiteId, CategoryId, CategoryName, SubCategories}]
 *   ranks.json             rank groups per site; SubItems name the book field they order by
 *   booklists.json         Labels (groups of labels), Lists (two book lists with their Books)
 *   comments.json          Book (reviews of a book), Chapter (reviews of a chapter)
 *   comics.json            two comics with Sections; pages in comic/<CmId>/<SectionId>/<n>.png
 *   audio.json             the audio book with its Chapters; files in audio/<AdId>/<Acid>.wav
 *   hongbao.json           the red-packet square
 *   account.json           the 我 page's rows, SignedOut and SignedIn
 *   users.json             phone users known at start (a new phone becomes a new user at its first sign-in)
 *   img/                   banners and the store's entry icons
 */
package server;

final class StartRoutes {
    private StartRoutes() {
    }

    static void register() {
    }
}
